package net.quaritor.mobicontrol.pipeline;

/**
 * Task that has nothing to do on rollback. Used for creating SimpleTask tasks.
 *
 */
public abstract class SimpleTask<T, E extends Throwable> implements Task<T, E> {

    /**
     * Success is reported only after executeInternal returns. An exception from it skips onSuccess
     * and propagates to the caller.
     */
    @Override
    final public void execute(Callback<T> callback) throws E {
        executeInternal();
        callback.onSuccess(null);
    }

    @Override
    final public void rollback(Callback<T> callback) {
        callback.onSuccess(null);
    }

    protected abstract void executeInternal() throws E;
}
