package net.quaritor.mobicontrol.event;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>
 * Data object containing time, timezone and message details.
 * </p>
 */
public class EventMessage {

    /**
     * All four fields are dereferenced by equals, hashCode and getTime, so each must be non-null
     * for those calls to work.
     */
    private final EventMessageType type;
    private final Date time;
    private final TimeZone timezone;
    private final String message;

    /**
     * Simple constructor. None of the arguments can be null.
     * 
     * @param level the log level of the message.
     * @param time the time of the message.
     * @param timezone the timezone at the time the message was created.
     * @param message the message itself.
     */
    public EventMessage(EventMessageType level, Date time, TimeZone timezone, String message) {
        // No argument is checked here, so a null field only shows up later in equals, hashCode or
        // getTime.
        this.type = level;
        this.time = time;
        this.timezone = timezone;
        this.message = message;
    }

    /**
     * Returns a string form of the contents of this message.
     * 
     * @return a pipe-separated value of the log level, time and message in that order.
     */
    @Override
    public String toString() {
        // Date.toString formats in the JVM default time zone, not in the stored timezone.
        return this.type + "|" + this.time + "|" + this.message;
    }

    /**
     * Gets the type of the message.
     * 
     * @return the type of the message.
     */
    public EventMessageType getType() {
        return type;
    }

    /**
     * Gets the time of the message.
     * 
     * @return the time of the message.
     */
    public String getTime() {
        // Gives the wall-clock time in the stored timezone, zero-padded and without the date; for
        // example, 9 h 5 min 3 s becomes "09:05:03".
        Calendar calendar = getCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    private Calendar getCalendar() {
        // A new Calendar is built on each call because Calendar is mutable, so no instance is
        // shared between callers.
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(time);
        return calendar;
    }

    /**
     * Gets the message of the log message.
     * 
     * @return the message of the log message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Retrieves the date the event went into effect.
     *
     * @return Time.
     */
    public Date getDate() {
        return time;
    }

    /**
     * Retrieves the time zone as of the date the event went into effect.
     *
     * @return Time zone.
     */
    public TimeZone getTimezone() {
        return timezone;
    }

    @Override
    public boolean equals(Object other) {
        // An exact class match is required, so a subclass instance never equals an EventMessage.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        EventMessage otherMessage = (EventMessage) other;
        // The type is an enum, so comparing by identity is enough.
        return type == otherMessage.type &&
                time.equals(otherMessage.time) &&
                timezone.equals(otherMessage.timezone) &&
                message.equals(otherMessage.message);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal messages get equal hashes.
        final int prime = 31;
        int hash = 17;
        hash = prime * hash + type.hashCode();
        hash = prime * hash + time.hashCode();
        hash = prime * hash + timezone.hashCode();
        hash = prime * hash + message.hashCode();
        return hash;
    }
}
