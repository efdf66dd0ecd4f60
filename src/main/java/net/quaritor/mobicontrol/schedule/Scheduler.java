package net.quaritor.mobicontrol.schedule;

/**
 * Every schedule is looked up by its id string in remove, exists and removeSchedulesStartsWith.
 */
public interface Scheduler {
  void add(Schedule schedule, ScheduleListener listener);
  
  /**
   * Adds schedule in the background thread.
   */
  void addAsync(Schedule schedule, ScheduleListener listener);


  void remove(String scheduleId);

  boolean exists(String scheduleId);

  void scheduleNext(Schedule schedule);

  /**
   * Removes schedules which name starts with a given pattern.
   */
  void removeSchedulesStartsWith(String scheduleIdPrefix);
}
