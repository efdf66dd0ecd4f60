/*
 * Repeating schedule that fires at startDate and then every period milliseconds, checked against
 * endDate by hasNext. getNextTime computes the next boundary strictly after a given time, and the
 * caller must call hasNext separately to respect the end. toSerializableString writes start, end
 * and period as a comma-separated string in Windows time and seconds. fromSerializableString reads
 * that format back, always with the wakeup flag set.
 */
package net.quaritor.mobicontrol.schedule;

import java.util.Date;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;

public class IntervalSchedule implements Schedule {
  /**
   * Separator for the three serialized tokens; it is protected, so subclasses see the same value.
   */
  protected static final String DELIMITER = ",";

  private static final int START_DATE_INDEX = 0;
  private static final int END_DATE_INDEX = 1;
  private static final int PERIOD_INDEX = 2;
  private static final int SCHEDULE_TOKENS_NUMBER = 3;

  private final String id;
  private final long startDate;
  private final long endDate;
  private final boolean shouldWakeupFlag;
  private final long period;

  /**
   * Interval schedule, starts at startDate, ends at endDate and repeats every period.
   *
   * @param scheduleId       schedule ID
   * @param startDate        start date
   * @param endDate          end date
   * @param periodMilliseconds        period
   * @param shouldWakeupFlag should the event wakeup the program.
   */
  public IntervalSchedule(String scheduleId, long startDate, long endDate, long periodMilliseconds, boolean shouldWakeupFlag) {
    // The constructor requires a non-empty id, startDate strictly before endDate, and a positive
    // period; a zero period would make getNextTime divide by zero.
    Assert.hasLength(scheduleId, "id parameter can't be null or empty.");
    Assert.isTrue(startDate < endDate, "start (" + startDate + ") date should be less than end (" + endDate + ") date.");
    Assert.isTrue(periodMilliseconds > 0, "period should be a positive value");

    this.id = scheduleId;
    this.startDate = startDate;
    this.endDate = endDate;
    this.shouldWakeupFlag = shouldWakeupFlag;
    this.period = periodMilliseconds;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public boolean hasNext(long time) {
    // Tests the time one period later rather than getNextTime's result. For example, with endDate
    // 3000 and period 500, time 2400 gives 2900 < 3000 (true), while time 2500 gives 3000, which
    // is not < 3000 (false).
    return time + period < endDate;
  }

  @Override
  public boolean shouldWakeup() {
    return shouldWakeupFlag;
  }

  @Override
  public long getNextTime(long time) {
    // Times before startDate return startDate itself; otherwise delta / period + 1 whole periods
    // are added, so the result is always later than time. For example, with start 1000 and period
    // 500, time 1700 gives 700 / 500 + 1 = 2, so the result is 2000; time 2000 gives 2500.
    long delta = time - startDate;
    if (delta < 0) {
      return startDate;
    } else {
      long intervals = delta / period + 1;
      return startDate + intervals * period;
    }
  }

  public long getStartDate() {
    return startDate;
  }

  public long getEndDate() {
    return endDate;
  }

  public long getPeriod() {
    return period;
  }

  @Override
  public String toString() {
    String s = DateTimeUtils.formatDateAndTime(new Date(startDate));
    String e = DateTimeUtils.formatDateAndTime(new Date(endDate));
    return "IntervalSchedule{" +
      "id='" + id + '\'' +
      ", startDate=" + s +
      ", endDate=" + e +
      ", period=" + period +
      ", shouldWakeupFlag=" + shouldWakeupFlag +
      '}';
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final IntervalSchedule that = (IntervalSchedule) o;

    if (endDate != that.endDate) {
      return false;
    }
    if (period != that.period) {
      return false;
    }
    if (shouldWakeupFlag != that.shouldWakeupFlag) {
      return false;
    }
    if (startDate != that.startDate) {
      return false;
    }
    if (id != null ? !id.equals(that.id) : that.id != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (int) (startDate ^ (startDate >>> 32));
    result = 31 * result + (int) (endDate ^ (endDate >>> 32));
    result = 31 * result + (int) (period ^ (period >>> 32));
    result = 31 * result + (shouldWakeupFlag ? 1 : 0);
    return result;
  }

  public String toSerializableString() {
    // Dates are converted from Unix to Windows time and the period from milliseconds to seconds;
    // fromSerializableString applies the reverse conversions.
    String startStr = String.valueOf(DateTimeUtils.convertUnixTimeToWindowsTime(startDate));
    String endStr = String.valueOf(DateTimeUtils.convertUnixTimeToWindowsTime(endDate));
    String periodStr = String.valueOf(DateTimeUtils.convertMillisecondsToSeconds(period));

    String[] tokens = new String[SCHEDULE_TOKENS_NUMBER];

    tokens[START_DATE_INDEX] = startStr;
    tokens[END_DATE_INDEX] = endStr;
    tokens[PERIOD_INDEX] = periodStr;

    StringBuilder result = new StringBuilder();
    // Joins the tokens with the delimiter placed only between them, so the output has no trailing
    // comma, for example "start,end,period".
    for (int i = 0; i < SCHEDULE_TOKENS_NUMBER; i++) {
      result.append(tokens[i]);
      if (i < SCHEDULE_TOKENS_NUMBER - 1) {
        result.append(DELIMITER);
      }
    }
    return result.toString();
  }

  public static Schedule fromSerializableString(String scheduleId, String scheduleString) {
    Assert.hasLength(scheduleId, "scheduleId parameter can't be null or empty.");
    Assert.hasLength(scheduleString, "scheduleString parameter can't be null or empty.");

    String[] tokens = scheduleString.split(DELIMITER);
    // A string with any number of tokens other than three returns null instead of throwing;
    // String.split also drops trailing empty tokens, so "1,2," counts as two tokens.
    if (tokens.length != SCHEDULE_TOKENS_NUMBER) {
      return null;
    }

    String startDateString = tokens[START_DATE_INDEX];
    String endDateString = tokens[END_DATE_INDEX];
    String periodString = tokens[PERIOD_INDEX];

    // Long.parseLong throws NumberFormatException on a non-numeric token; the resulting values
    // must still pass the constructor's start-before-end and positive-period checks.
    long startDate = DateTimeUtils.convertWindowsTimeToUnixTime(Long.parseLong(startDateString));
    long endDate = DateTimeUtils.convertWindowsTimeToUnixTime(Long.parseLong(endDateString));
    long period = DateTimeUtils.convertSecondsToMilliseconds(Long.parseLong(periodString));

    // The wakeup flag is not part of the serialized form, so every parsed schedule is created with
    // it set to true.
    return new IntervalSchedule(scheduleId, startDate, endDate, period, true);
  }
}
