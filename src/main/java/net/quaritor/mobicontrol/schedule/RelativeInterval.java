/*
 * Stores a start offset and an end offset; AbsoluteInterval adds each one to a start-of-day
 * instant to get absolute times. The getters return the stored values unchanged, and toString
 * prints both.
 */
package net.quaritor.mobicontrol.schedule;

public class RelativeInterval {
  private final long startTimeMilliseconds;

  private final long endTimeInSeconds;

  public RelativeInterval(final long startTime, final long endTimeInSeconds) {
    this.startTimeMilliseconds = startTime;
    this.endTimeInSeconds = endTimeInSeconds;
  }

  public long getStartTimeMilliseconds() {
    return startTimeMilliseconds;
  }

  public long getEndTimeMilliseconds() {
    return endTimeInSeconds;
  }

  @Override
  public String toString() {
    return "RelativeInterval{" +
      "startTimeMilliseconds=" + startTimeMilliseconds +
      ", endTimeInSeconds=" + endTimeInSeconds +
      '}';
  }
}
