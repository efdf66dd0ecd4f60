package net.quaritor.mobicontrol.schedule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrap ScheduleListener to ensure exceptions thrown from listener doesn't stop processing in event scheduler.
 */
class SafeScheduleListener implements ScheduleListener {
  private static final Logger LOGGER = LoggerFactory.getLogger(SafeScheduleListener.class);

  private final ScheduleListener scheduleListener;

  /**
   * Create Safe schedule listener.
   *
   * @param scheduleListener the schedule listener
   */
  SafeScheduleListener(ScheduleListener scheduleListener) {
    this.scheduleListener = scheduleListener;
  }

  @Override
  public void onSchedule() {
    // Only RuntimeException is caught and logged, so a failing listener does not stop the event
    // scheduler. Errors still propagate.
    try {
      scheduleListener.onSchedule();
    } catch (RuntimeException re) {
      LOGGER.error("Failed", re);
    }
  }

  @Override
  public void onRemove() {
    // Removal callbacks get the same handling.
    try {
      scheduleListener.onRemove();
    } catch (RuntimeException re) {
      LOGGER.error("Failed", re);
    }
  }
}
