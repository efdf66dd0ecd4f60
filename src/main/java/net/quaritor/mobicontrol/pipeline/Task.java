package net.quaritor.mobicontrol.pipeline;

/**
 * The task to be executed.
 *
 */
public interface Task<T, E extends Throwable> {


    /**
     * Executes task asynchronously. Notifies provided callback when task's execution finishes or fails.
     * Implementations must not unequivocally throw any checked exceptions from this method but notify failure
     * via {@link net.quaritor.mobicontrol.pipeline.Callback#onFailure(Throwable)} instead
     *
     * @param callback to be notified of task completion
     * @throws E - implementation can throw any exceptions thrown to the pipeline. Such exceptions passed to the exception registry.
     */
    void execute(Callback<T> callback) throws E;

    /**
     * Asynchronously rolls back the task after its execution failed.
     * Notifies provided callback when rollback finishes or fails.
     */
    void rollback(Callback<T> callback);
}
