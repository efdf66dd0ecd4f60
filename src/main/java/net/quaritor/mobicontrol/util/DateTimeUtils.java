/*
 * Time arithmetic and formatting: millisecond and second conversions, shifts by a time-zone
 * offset, an offset-and-scale mapping for Windows time values, and output in RFC 1123 style or as
 * year-month-day hours:minutes:seconds.
 */
package net.quaritor.mobicontrol.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Collection of Date/Time utility methods.
 */
public final class DateTimeUtils {
    public static final long MILLISEC_IN_SEC = 1000;
    public static final long SECONDS_IN_MINUTE = 60;
    public static final long SECONDS_IN_HOUR = SECONDS_IN_MINUTE * SECONDS_IN_MINUTE;
    public static final long START_OF_DAY = 0;
    public static final long RATE_DIFF = 10000;
    static final long EPOCH_BIAS = Long.parseLong("116444736000000000");
    public static final long MILL_SECOND_IN_DAY = 24 * 60 * 60 * 1000L;
    public static final long MAX_CONVERTABLE_UNIX_TIME = 32535215999000L;
    /**
     * Fixed to UTC and the US locale, so day and month names are always English and do not depend
     * on the device settings.
     */
    public static final DateTimeFormatter RFC1123_DATE_TIME_FORMATTER =
            DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US);
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only inside the
     * synchronized formatDateAndTime. It formats in the JVM default time zone.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DateTimeUtils() {
    }

    public static String formatRFC1123DateTime(final long date) {
        return RFC1123_DATE_TIME_FORMATTER.print(new DateTime(date));
    }

    public static String formatCurrentDateAndTime() {
        return formatDateAndTime(new Date());
    }

    public static synchronized String formatDateAndTime(final Date date) {
        return DATE_TIME_FORMAT.format(date);
    }

    public static long convertWindowsTimeToUnixTime(final long winTime) {
        // Removes the bias and divides by RATE_DIFF with truncation, so EPOCH_BIAS + 20000 gives
        // 2. convertJavaTimeToWindowsTime(2) maps back to EPOCH_BIAS + 20000.
        return (winTime - EPOCH_BIAS) / RATE_DIFF;
    }

    public static long getSeconds(int hours, int minutes, int seconds) {
        // Each part is widened to long before multiplying so int cannot overflow. For example, 1 h
        // 2 min 3 s gives 3600 + 120 + 3 = 3723.
        return (long) hours * SECONDS_IN_HOUR + (long) minutes * SECONDS_IN_MINUTE + seconds;
    }

    public static long convertMillisecondsToSeconds(long milliseconds) {
        // Integer division truncates toward zero: 1999 ms gives 1 and -1999 ms gives -1.
        return milliseconds / MILLISEC_IN_SEC;
    }

    /**
     * Converts UTC time (in milliseconds) to local time based on the passed TimeZone object.
     * 
     * @param msec
     *            UTC time, in milliseconds.
     * @param timeZoneWrapper {@link TimeZoneWrapper}
     * @return
     *         Epoch time for the specified UTC time.
     */
    public static long convertUtcTimeToLocal(final long msec, final TimeZoneWrapper timeZoneWrapper) {
        // Subtracts the offset that applies at msec itself, while convertLocalTimeToUtc adds it. A
        // round trip restores the input only when the offset is the same at both instants.
        return msec - timeZoneWrapper.getOffset(msec);
    }

    /**
     * Converts local time (in milliseconds) to UTC time based on the passed TimeZone object.
     * 
     * @param msec
     *            Local time, in milliseconds.
     * @param timeZoneWrapper {@link TimeZoneWrapper}
     * @return
     *         Epoch time for the specified local time.
     */
    public static long convertLocalTimeToUtc(final long msec, final TimeZoneWrapper timeZoneWrapper) {
        return msec + timeZoneWrapper.getOffset(msec);
    }

    public static long getCMTime() {
        return System.currentTimeMillis();
    }

    public static Date getDateOnly(final Date date) {
        // Uses the default time zone, so the returned Date is local midnight of that day.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, (int) START_OF_DAY);
        cal.set(Calendar.MINUTE, (int) START_OF_DAY);
        cal.set(Calendar.SECOND, (int) START_OF_DAY);
        cal.set(Calendar.MILLISECOND, (int) START_OF_DAY);
        return cal.getTime();
    }
    
    public static long convertJavaTimeToWindowsTime(final long time) {
        return EPOCH_BIAS + time * RATE_DIFF;
    }

    public static long convertSecondsToMilliseconds(long seconds) {
        return seconds * MILLISEC_IN_SEC;
    }

    public static long convertUnixTimeToWindowsTime(final long time) {
        // Inputs above MAX_CONVERTABLE_UNIX_TIME are clamped before scaling, which bounds the
        // result. Below the limit this matches convertJavaTimeToWindowsTime.
        return EPOCH_BIAS + (time > MAX_CONVERTABLE_UNIX_TIME ? MAX_CONVERTABLE_UNIX_TIME : time) * RATE_DIFF;
    }
}
