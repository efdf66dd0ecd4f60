package net.quaritor.mobicontrol.schedule;

/**
 * Source of the current time, injected so that callers can be tested with a fixed clock.
 */
public class TimeService {
  /**
   * Current time in epoch milliseconds.
   */
  public long getCurrentTime() {
    return System.currentTimeMillis();
  }
}
