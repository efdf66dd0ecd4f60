/*
 * Wraps a Task so that it runs only while AdminContext reports the admin active, checked on each
 * execute call. Otherwise the callback receives a MobiControlException failure instead of an
 * exception being thrown. Rollback is always delegated without the check.
 */
package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.pipeline.Callback;
import net.quaritor.mobicontrol.pipeline.Task;

public class AdminTask<T, E extends Throwable> implements Task<T, E> {
  private final Task<T, E> task;
  private final AdminContext adminContext;

  public AdminTask(Task<T, E> task, AdminContext adminContext) {
    this.task = task;
    this.adminContext = adminContext;
  }

  @Override
  public void execute(Callback<T> callback) throws E {
    if (adminContext.isAdminActive()) {
      task.execute(callback);
    } else {
      callback.onFailure(new MobiControlException("Trying to execute AdminTask with disabled admin"));
    }
  }

  @Override
  public void rollback(Callback<T> callback) {
    task.rollback(callback);
  }

  @Override
  public String toString() {
    return "AdminTask{" +
            "task=" + task +
            '}';
  }
}
