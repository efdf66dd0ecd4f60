/*
 * Runs a task's rollback and reports any Exception it throws to the rollback callback as a
 * failure; Errors propagate to the caller.
 */
package net.quaritor.mobicontrol.pipeline;

public class TaskRollbackRunnable implements Runnable {

    private final Task task;
    private final Callback<?> callback;

    public TaskRollbackRunnable(final Task<?, ?> task, final Callback<?> callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            task.rollback(callback);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}
