/*
 * Reads the current default zone on each call: JDK offsets in milliseconds, Joda-Time zone
 * objects.
 */
package net.quaritor.mobicontrol.util;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class TimeZoneWrapper {
    public int getOffset(final long date) {
        return TimeZone.getDefault().getOffset(date);
    }

    public DateTimeZone getZone() { return DateTimeZone.getDefault(); }
}
