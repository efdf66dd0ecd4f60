/*
 * Pairs a relative daily time window with the period of weekdays it repeats on.
 * WindowedScheduleItemParser creates it, and the interval builder expands it into one interval per
 * day.
 */
package net.quaritor.mobicontrol.schedule;

public class WindowedScheduleItem {
  private final RelativeInterval interval;
  private final Period period;

  public WindowedScheduleItem(RelativeInterval interval, Period period) {
    this.interval = interval;
    this.period = period;
  }

  public RelativeInterval getInterval() {
    return interval;
  }

  public Period getPeriod() {
    return period;
  }

  @Override
  public String toString() {
    return "WindowedScheduleItem{" +
      "interval=" + interval +
      ", period=" + period +
      '}';
  }
}
