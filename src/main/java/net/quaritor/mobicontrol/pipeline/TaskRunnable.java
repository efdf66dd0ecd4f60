/*
 * Runs a task's execute and turns anything it throws into a failure report on the task's callback.
 */
package net.quaritor.mobicontrol.pipeline;

class TaskRunnable<T, E extends Throwable> implements Runnable {
    private final Task<T, E> task;
    private final Callback<T> callback;
    private final StackTraceElement[] stack;

    TaskRunnable(final Task<T, E> task, final Callback<T> callback) {
        this.task = task;
        this.callback = callback;
        // Captured while the pipeline builds the runnable inside submit, so TaskMonitor can show
        // who submitted a task that runs too long.
        this.stack = Thread.currentThread().getStackTrace();
    }

    @Override
    @SuppressWarnings({ "OverlyBroadCatchBlock", "PMD.AvoidCatchingThrowable" })
    public void run() {
        try {
            task.execute(callback);
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    public StackTraceElement[] getStack() {
        return stack.clone();
    }

    @Override
    public String toString() {
        return task.toString();
    }
}
