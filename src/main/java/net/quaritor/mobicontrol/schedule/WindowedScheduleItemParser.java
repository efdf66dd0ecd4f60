/*
 * Parses a timeslot of the form "period,HH:MM-HH:MM" into a WindowedScheduleItem. The text before
 * the first comma is matched against Period server names by prefix. The two times become
 * milliseconds from the start of the day. Every format or range problem surfaces as an
 * IntervalException, including index errors raised while splitting.
 */
package net.quaritor.mobicontrol.schedule;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.ParseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the server format string into {@link WindowedScheduleItem}.
 */
public final class WindowedScheduleItemParser {
  private static final Logger LOGGER = LoggerFactory.getLogger(WindowedScheduleItemParser.class);

  /**
   * A comma at index 0 would leave an empty period name, and -1 means no comma, so both are
   * rejected.
   */
  private static final int COMMA_MINIMUM_POS = 1;

  private WindowedScheduleItemParser() {
    throw new IllegalStateException("Utility class should not be constructed.");
  }

  public static WindowedScheduleItem parse(String timeslot) throws IntervalException {
    LOGGER.debug("input string for parsing {}", timeslot);

    final int commaPos = timeslot.indexOf(',');
    if (commaPos < COMMA_MINIMUM_POS) {
      throw new IntervalException("Missing ',' from input string!!");
    }
    final String periodStr = timeslot.substring(0, commaPos);

    final Period period = findPeriod(periodStr);

    // The search starts after the comma, so a dash inside the period part is never taken as the
    // time separator.
    final int dashPos = timeslot.indexOf('-', 1 + commaPos);
    if (dashPos < 0) {
      throw new IntervalException("Missing '-' from input string!!");
    }

    final String beginText = timeslot.substring(commaPos + 1, dashPos);
    final long beginMillis = parseTime(beginText);


    final String endText = timeslot.substring(dashPos + 1);
    long endMillis = parseTime(endText);

    // an end time of 00:00 stands for the end of the day
    if (endMillis == 0) {
      // For example, "22:00-00:00" gives a begin of 79200000 and an end of 86400000 instead of 0,
      // so the window runs to the end of the day.
      endMillis = 86400000L;
    }

    return new WindowedScheduleItem(new RelativeInterval(beginMillis, endMillis), period);
  }

  private static Period findPeriod(String periodName) throws IntervalException {
    Period period = null;
    // The first Period in values() order whose server name starts with the given text wins, so an
    // abbreviation that fits several periods selects the earliest one.
    for (Period p : Period.values()) {
      if (p.getServerName().startsWith(periodName)) {
        period = p;
        break;
      }
    }
    if (period == null) {
      throw new IntervalException("The chosen period is not supported - " + periodName);
    } else {
      return period;
    }
  }

  private static long parseTime(String text) throws IntervalException {
    if (text == null) {
      throw new IntervalException("Time Hours Min cannot be null");
    }

    try {
      final int colonPos = text.indexOf(':');
      // With no colon, indexOf returns -1 and substring throws StringIndexOutOfBoundsException,
      // which the catch below turns into an IntervalException.
      final String hourText = text.substring(0, colonPos);
      final Optional<Integer> hourInt = ParseUtils.parseInteger(hourText);
      validateHours(hourInt);

      final Optional<Integer> min = ParseUtils.parseInteger(text.substring(colonPos + 1));
      validateMinutes(min);

      final long hour = hourInt.get().intValue();
      final long minute = min.get().intValue();

      // Example: "08:30" gives (8*3600 + 30*60) * 1000 = 30600000.
      return (hour * 3600 + minute * 60) * 1000;
    } catch (NumberFormatException e) {
      throw new IntervalException("Wrong data format", e);
    } catch (StringIndexOutOfBoundsException e) {
      throw new IntervalException("Wrong data format", e);
    }

  }

  private static void validateHours(Optional<Integer> hourInt) throws IntervalException {
    if (!hourInt.isPresent()
      || hourInt.get() < 0
      || hourInt.get() > 24) {
      throw new IntervalException("Wrong value for hours:" + hourInt);
    }
  }

  private static void validateMinutes(Optional<Integer> min) throws IntervalException {
    if (!min.isPresent()
      || min.get() < 0
      || min.get() > 59) {
      throw new IntervalException("Wrong value for minutes:" + min);
    }
  }

}
