/*
 * Wraps a ScheduleListener so that each callback is submitted to the executor as a new Runnable
 * and the call returns at once. The wrapped listener runs on whatever thread the executor chooses,
 * so the order of onSchedule and onRemove calls depends on that executor.
 */
package net.quaritor.mobicontrol.schedule;

import java.util.concurrent.Executor;

/**
 * Executes {@link ScheduleListener} on a separate thread asynchronously.
 */
class AsyncScheduleListener implements ScheduleListener {
  private final Executor executor;
  private final ScheduleListener listener;

  public AsyncScheduleListener(Executor executor, ScheduleListener scheduleListener) {
    this.executor = executor;
    this.listener = scheduleListener;
  }

  @Override
  public void onSchedule() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        listener.onSchedule();
      }
    });
  }

  @Override
  public void onRemove() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        listener.onRemove();
      }
    });
  }
}
