package net.quaritor.mobicontrol.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

public final class ScheduleParseUtils {
  private static final int INTERVAL_DURATION_INDEX = 0;
  private static final int START_INDEX = 1;
  private static final int SPREAD_INDEX = 2;
  private static final int SPREAD_ARG_LENGTH = 3;
  private static final int JUST_INTERVAL_ARG_LENGTH = 1;
  private static final String DELIMITER = ",";
  /**
   * Equals Long.MAX_VALUE and is always emitted as the second field, so the agent sees a schedule
   * with no end time.
   */
  static final String MAX_WIN32_FILE_TIME = "9223372036854775807";
  static final long DEFAULT_SPREAD = TimeUnit.MINUTES.toMillis(30);

  private ScheduleParseUtils() {
  }

  /**
   * Converts an interval string in the server format (e.g. '1,2015-08-04T15:35:00+0200') to the
   * form accepted by the agent: start time as Windows file time, maximum file time and interval
   * duration in seconds, separated by commas.
   * 
   * @param readableInterval
   *          - interval in hours, optionally followed by an ISO start time and a spread in minutes
   * @return string in the form acceptable by the agent
   * @throws ParseException if the start time cannot be parsed
   */
  public static String readableStringToIntervalString(final String readableInterval) throws ParseException {
    final String[] intervalComponents = readableInterval.split(DELIMITER);
    // This is a random offset in [0, spread) ms, not the configured spread. With the default of 30
    // minutes (1,800,000 ms), the start moves by up to just under 30 minutes.
    final long spread = getSpread(intervalComponents);
    String intervalDuration = convertHoursToSecondsString(intervalComponents[INTERVAL_DURATION_INDEX]);
    String startDateTime;
    // With only an interval, the start is now plus the offset. Otherwise the second field must be
    // a start time; a third field, if present, sets the spread in minutes.
    if (intervalComponents.length == JUST_INTERVAL_ARG_LENGTH) {
      startDateTime = convertDateTimeAndSpreadToString(new Date(), spread);
    } else {
      Date date = parseIsoDateTime(intervalComponents[START_INDEX]);
      startDateTime = convertDateTimeAndSpreadToString(date, spread);
    }
    // Field order is start, end, interval in seconds, e.g. "<start>,9223372036854775807,3600" for
    // "1".
    return Joiner.on(DELIMITER).join(startDateTime, MAX_WIN32_FILE_TIME, intervalDuration);
  }

  static Date parseIsoDateTime(final String isoDateTime) throws ParseException {
    String pattern = "yyyy-MM-dd'T'HH:mm:ssZZ";
    // A new formatter on every call avoids sharing SimpleDateFormat, which is not thread-safe.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    return simpleDateFormat.parse(isoDateTime);
  }

  private static long getSpread(final String[] intervalComponents) {
    long spread = DEFAULT_SPREAD;
    if (intervalComponents.length >= SPREAD_ARG_LENGTH) {
      String spreadText = intervalComponents[SPREAD_INDEX];
      spread = TimeUnit.MINUTES.toMillis(Long.parseLong(spreadText));
    }
    if (spread < 0) {
      throw new IllegalArgumentException(String.format("spread must be positive but was %s", spread));
    } else if (spread == 0) {
      return spread;
    } else {
      // Zero is returned directly because Random.nextInt needs a positive bound.
      return new Random().nextInt((int) spread);
    }
  }

  private static String convertHoursToSecondsString(final String intervalInHoursNum) {
    long intervalInHours = Long.parseLong(intervalInHoursNum);
    // Whole hours only, at least 1; "2" becomes "7200".
    if (intervalInHours < 1) {
      throw new IllegalArgumentException(String.format("interval must be positive and non-zero but was %s", intervalInHours));
    } else {
      long intervalDuration = TimeUnit.HOURS.toSeconds(intervalInHours);
      return String.valueOf(intervalDuration);
    }
  }

  private static String convertDateTimeAndSpreadToString(final Date preciseDateTime, final long spread) {
    // The random offset is added in Unix milliseconds, before the conversion to Windows time.
    long dateAsUnixTimeMillis = preciseDateTime.getTime() + spread;
    long dateAsWindowsTimestamp = DateTimeUtils.convertUnixTimeToWindowsTime(dateAsUnixTimeMillis);
    return String.valueOf(dateAsWindowsTimestamp);
  }

}
