package net.quaritor.mobicontrol.schedule;

/**
 * When a scheduled event fires. Times are epoch milliseconds.
 */
public interface Schedule {
  /**
   * The id the {@link Scheduler} keys this schedule by.
   */
  String getId();

  /**
   * Whether the schedule fires again after the given time.
   */
  boolean hasNext(long time);

  /**
   * The next time the schedule fires after the given time; meaningful only when hasNext is true.
   */
  long getNextTime(long time);

  /**
   * Whether the event should wake the device up from sleep.
   */
  boolean shouldWakeup();
}
