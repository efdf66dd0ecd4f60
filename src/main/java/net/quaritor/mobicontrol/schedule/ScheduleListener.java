package net.quaritor.mobicontrol.schedule;

/**
 * Receives the events of one schedule added to the {@link Scheduler}.
 */
public interface ScheduleListener {
  /**
   * Called each time the schedule fires.
   */
  void onSchedule();

  /**
   * Called when the schedule is removed.
   */
  void onRemove();
}
