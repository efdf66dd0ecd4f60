package net.quaritor.mobicontrol.schedule;

import com.google.common.collect.ImmutableList;

import java.util.List;

import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.TimeZoneWrapper;

import org.joda.time.DateTime;

/**
 * The AbsoluteInterval represents time interval with fixed start and end time.
 */
public final class AbsoluteInterval implements Comparable<AbsoluteInterval> {
  /**
   * Both times are epoch milliseconds. The factories reject negative values and an end before the
   * start.
   */
  private final long startTimeMilliseconds;
  private final long endTimeMilliseconds;
  /**
   * Used only for the 24-hour end check and carried into merged intervals. It takes no part in
   * equals, hashCode or compareTo.
   */
  private final TimeZoneWrapper timeZoneWrapper;

  private AbsoluteInterval(final long startTimeMilliseconds, final long endTimeMilliseconds, final TimeZoneWrapper timeZoneWrapper) {
    this.startTimeMilliseconds = startTimeMilliseconds;
    this.endTimeMilliseconds = endTimeMilliseconds;
    this.timeZoneWrapper = timeZoneWrapper;
  }

  /**
   * Creates AbsoluteInterval from relative start and end times, local time zone and start day.
   *
   * @param relativeInterval - relative interval. Note this operation is applied only to the portable cases.
   *                         In case interval is saved per one device but shared between that device on different time zones it should recreated respectively.
   * @param startOfDay       - start of the day.
   * @param timeZoneWrapper  - time zone to use
   * @return AbsoluteInterval - interval with absolute start and end time values
   * @throws IntervalException in case passed parameters are incompatible
   */
  public static AbsoluteInterval fromRelativeLocalTime(final RelativeInterval relativeInterval, final DateTime startOfDay, final TimeZoneWrapper timeZoneWrapper) throws IntervalException {
    // The offsets are added to startOfDay unchanged, with no zone conversion. For example, a
    // startOfDay of 1,000,000 with offsets 3,600,000 and 7,200,000 gives an interval from
    // 4,600,000 to 8,200,000.
    return fromStartAndEnd(
      startOfDay.getMillis() + relativeInterval.getStartTimeMilliseconds(),
      startOfDay.getMillis() + relativeInterval.getEndTimeMilliseconds(),
      timeZoneWrapper);
  }

  /**
   * Creates AbsoluteInterval from relative start and end times, local time zone and start day.
   *
   * @param relativeInterval - relative interval. Note this operation is applied only to the portable cases.
   *                         In case interval is saved per one device but shared between that device on different time zones it should recreated respectively.
   * @param startOfDay       - start of the day (usually unix time in the past (day's start))
   * @param timeZoneWrapper  - time zone to use
   * @return AbsoluteInterval - interval with absolute start and end time values
   * @throws IntervalException in case passed parameters are incompatible
   */
  public static AbsoluteInterval fromRelativeUtcTime(final RelativeInterval relativeInterval, final DateTime startOfDay, final TimeZoneWrapper timeZoneWrapper) throws IntervalException {
    // The offsets are applied first, and each sum is then converted to UTC on its own.
    final long startTime = startOfDay.getMillis() + relativeInterval.getStartTimeMilliseconds();
    final long endTime = startOfDay.getMillis() + relativeInterval.getEndTimeMilliseconds();
    return fromStartAndEnd(
      DateTimeUtils.convertLocalTimeToUtc(startTime, timeZoneWrapper),
      DateTimeUtils.convertLocalTimeToUtc(endTime, timeZoneWrapper),
      timeZoneWrapper);
  }

  /**
   * Creates AbsoluteInterval from start and end millisecond times and time zone.
   *
   * @param startTimeMilliseconds - start time as unix epoch milliseconds since 1970
   * @param endTimeMilliseconds   - end time as unix epoch milliseconds since 1970
   * @return AbsoluteInterval - interval with absolute start and end time values
   * @throws IntervalException in case passed parameters are incompatible
   */
  public static AbsoluteInterval fromStartAndEnd(final long startTimeMilliseconds, final long endTimeMilliseconds, final TimeZoneWrapper timeZoneWrapper) throws IntervalException {
    // The sign and order checks run first, so a negative or reversed interval fails with that
    // message before the day-span check.
    validateStartAndEnd(startTimeMilliseconds, endTimeMilliseconds);
    validateIntervalEnd(startTimeMilliseconds, endTimeMilliseconds, timeZoneWrapper);

    return new AbsoluteInterval(startTimeMilliseconds, endTimeMilliseconds, timeZoneWrapper);
  }

  private static AbsoluteInterval fromMergedStartAndEnd(final long startTimeMilliseconds, final long endTimeMilliseconds, final TimeZoneWrapper timeZoneWrapper) throws IntervalException {
    validateStartAndEnd(startTimeMilliseconds, endTimeMilliseconds);
    // intentionally don't call the `fromStartAndEnd()` to create new instance.
    // Because we don't want to do the validation for end time:
    // when we merge two intervals, the new combined interval might exceed 24 hours
    return new AbsoluteInterval(startTimeMilliseconds, endTimeMilliseconds, timeZoneWrapper);
  }

  /**
   * Gets start time in unix epoch milliseconds.
   *
   * @return the start time as unix epoch milliseconds 1970
   */
  public long getStartTime() {
    return startTimeMilliseconds;
  }

  /**
   * Gets end time in unix epoch milliseconds.
   *
   * @return the end time as unix epoch milliseconds 1970.
   */
  public long getEndTime() {
    return endTimeMilliseconds;
  }

  /**
   * Combines multiple intervals on the timeline if they intersect or overlap. Uses current interval to combine.
   *
   * @param intervalToCombine interval to combine with current instance.
   * @return List of one or two intervals depending on if they intersect or not .
   */
  public List<AbsoluteInterval> combine(final AbsoluteInterval intervalToCombine) throws IntervalException {

    // A null argument yields this interval alone.
    if (intervalToCombine == null) {
      return ImmutableList.of(this);
    }

    // Touching intervals count as intersecting and are merged. For example, [10,20] and [20,30]
    // become [10,30].
    if (hasIntersectionWith(intervalToCombine)) {
      return ImmutableList.of(intervalToCombine.merge(this));
    }

    // Disjoint intervals are returned with the argument first and this one second, whichever
    // starts earlier. Callers that need time order must sort.
    return ImmutableList.of(intervalToCombine, this);
  }

  public boolean isTimeInside(final long time) {
    // The range is half-open: the start is inside and the end is not.
    return time >= getStartTime() && time < getEndTime();
  }

  public boolean isStartAfterTime(final long time) {
    return getStartTime() > time;
  }

  @Override
  public int compareTo(final AbsoluteInterval other) {
    // Orders by start, then by end. This matches equals, which compares only these two times.
    final int startComparison = Long.valueOf(getStartTime()).compareTo(other.getStartTime());
    return startComparison == 0
      ? Long.valueOf(getEndTime()).compareTo(other.getEndTime())
      : startComparison;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AbsoluteInterval that = (AbsoluteInterval) o;
    return startTimeMilliseconds == that.startTimeMilliseconds &&
      endTimeMilliseconds == that.endTimeMilliseconds;
  }

  @Override
  public int hashCode() {
    // Each long is folded the same way as Long.hashCode, then combined with a factor of 31.
    int result = (int) (startTimeMilliseconds ^ (startTimeMilliseconds >>> 32));
    result = 31 * result + (int) (endTimeMilliseconds ^ (endTimeMilliseconds >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "AbsoluteInterval{" +
      "startTimeMilliseconds=" + startTimeMilliseconds +
      ", endTimeMilliseconds=" + endTimeMilliseconds +
      '}';
  }

  private AbsoluteInterval merge(final AbsoluteInterval other) throws IntervalException {

    // The result uses the receiver's zone. combine calls this on intervalToCombine, so a merged
    // interval takes the argument's zone.
    return fromMergedStartAndEnd(
      Math.min(getStartTime(), other.getStartTime()),
      Math.max(getEndTime(), other.getEndTime()),
      timeZoneWrapper);
  }

  private boolean hasIntersectionWith(final AbsoluteInterval other) {
    return !(isSequential(this, other) || isSequential(other, this));
  }

  private static boolean isSequential(final AbsoluteInterval left, final AbsoluteInterval right) {
    // The comparison is strict, so an end equal to the next start is not sequential.
    return left.endTimeMilliseconds < right.startTimeMilliseconds;
  }

  private static void validateStartAndEnd(final long startTimeMilliseconds,
                                          final long endTimeMilliseconds) throws IntervalException {

    if (startTimeMilliseconds < 0) {
      throw new IntervalException("Start time can not be negative. Start time: " + startTimeMilliseconds);
    }

    if (endTimeMilliseconds < 0) {
      throw new IntervalException("End time can not be negative. End time: " + endTimeMilliseconds);
    }

    if (endTimeMilliseconds < startTimeMilliseconds) {
      throw new IntervalException("End time can not be smaller than startTimeMilliseconds time. End time: "
        + endTimeMilliseconds
        + ", start time: " + startTimeMilliseconds);
    }
  }

  private static void validateIntervalEnd(final long startTimeMilliseconds,
                                          final long endTimeMilliseconds,
                                          final TimeZoneWrapper timeZoneWrapper) throws IntervalException {
    // We check intervals in a time zone of interval start

    final DateTime startTimeInLocalTimeZone = new DateTime(startTimeMilliseconds).withZone(timeZoneWrapper.getZone());
    // Despite its name, this holds milliseconds: 86,400,000.
    final long secondsInDay = 24L * 60 * 60 * 1000; // 24 hours * 60 minutes * 60 seconds * 1000 ms

    // The limit counts from local midnight of the start day, not from the start itself. A start at
    // 22:00 therefore allows an end no later than the following midnight, a 2-hour span.
    final DateTime restartStartTimeInLocalTimeZone = startTimeInLocalTimeZone.withTimeAtStartOfDay();
    final boolean endTimeExceedsStartTimeMoreThanOneDay = endTimeMilliseconds - restartStartTimeInLocalTimeZone.getMillis() > secondsInDay;

    if (endTimeExceedsStartTimeMoreThanOneDay) {
      throw new IntervalException("End time can not be bigger then 24 hours!, start of day:" + restartStartTimeInLocalTimeZone.getMillis() + " end:" + endTimeMilliseconds);
    }
  }
}
