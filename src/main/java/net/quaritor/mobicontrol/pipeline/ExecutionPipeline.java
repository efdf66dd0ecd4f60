/*
 * Runs submitted tasks one at a time on an injected executor, keeping the running task at the head
 * of a FIFO queue. When a task reports success, or fails and has been rolled back, the client
 * callback is dispatched, the timeout watch is cancelled and the next queued task starts. Thrown
 * errors go to the exception handlers, and PipelineStateMonitor is told about submits and about an
 * empty queue.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.FullCoreExecutor;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes tasks asynchronously, one at a time maintains task queue, handles task failures
 *
 */
public class ExecutionPipeline {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionPipeline.class);
    /**
     * The head is the running task and stays queued until it completes, so an empty queue means
     * nothing is running or waiting.
     */
    private final Queue<TaskRunnable<?, ?>> pendingTasks = new LinkedList<>();
    private final ExecutorService tasksExecutor;
    private final TaskMonitor taskMonitor;
    private final ExceptionHandlers exceptionHandlers;
    private final PipelineStateMonitor pipelineStateMonitor;

    @Inject
    public ExecutionPipeline(@Pipeline ExecutorService tasksExecutor, @FullCoreExecutor ScheduledExecutorService scheduledExecutorService,
                             Set<ExceptionHandler> handlers, TaskMonitor taskMonitor, MessageBus messageBus) {
        this.tasksExecutor = tasksExecutor;
        this.taskMonitor = taskMonitor;
        this.exceptionHandlers = new ExceptionHandlers(new LinkedList<>(handlers));
        this.pipelineStateMonitor = new PipelineStateMonitor(scheduledExecutorService, this, messageBus);
    }

    /**
     * Asynchronously runs a given task in background.
     *
     * @param task - task to run
     */
    public <T, E extends Throwable> void submit(final Task<T, E> task) {
        submit(task, Callbacks.<T>noop());
    }

    /**
     * Asynchronously runs a given task in background. Use this method if your task produces a result and you want to use this result in your code
     *
     * @param task     - task to run
     * @param callback - callback that is called when task execution finishes
     */
    public synchronized <T, E extends Throwable> void submit(final Task<T, E> task, final Callback<T> callback) {
        // Runs on every submit, cancelling any pending idle timer.
        pipelineStateMonitor.onPipelineEngaged();

        TaskRunnable<T, E> taskRunnable = createTaskRunnable(task, callback);

        // An empty queue means nothing runs, so this task starts now; otherwise runNextTaskIfAny
        // starts it later. Example: submitting B while A runs gives [A, B].
        if (pendingTasks.isEmpty()) {
            pendingTasks.add(taskRunnable);
            taskMonitor.registerTask(taskRunnable);
            runOnPipeline(taskRunnable);
        } else {
            pendingTasks.add(taskRunnable);
            LOGGER.debug("task queued - pipeline now has {} pending tasks", pendingTasks.size());
        }
    }

    public synchronized boolean isPipelineEmpty() {
        return pendingTasks.isEmpty();
    }

    private <T, E extends Throwable> TaskRunnable<T, E> createTaskRunnable(final Task<T, E> task, final Callback<T> clientCallback) {

        // callbackOnce makes only the first success or failure report count, so a task that
        // reports twice, or throws after onSuccess, cannot remove and start queue entries twice.
        return new TaskRunnable<>(task, Callbacks.callbackOnce(new Callback<T>() {
            @Override
            public void onSuccess(final T result) {
                innerOnSuccess(result, clientCallback);
            }

            @Override
            public void onFailure(final Throwable e) {
                innerOnFailure(task, clientCallback, e);
            }
        }));
    }

    private synchronized <T> void innerOnSuccess(final T result, final Callback<T> clientCallback) {
        // The client callback is handed to the executor before the next task starts, so on an
        // executor that runs jobs in submission order it runs first.
        runOnPipeline(new Runnable() {
            @Override
            public void run() {
                clientCallback.onSuccess(result);
            }
        });

        taskMonitor.unregisterTask();

        runNextTaskIfAny();
    }

    private synchronized void innerOnFailure(final Task<?, ?> task, final Callback<?> clientCallback, final Throwable e) {

        // Failure first runs the task's rollback on the executor; the queue does not advance until
        // the rollback reports back.
        runOnPipeline(new TaskRollbackRunnable(task, Callbacks.callbackOnce(new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // A successful rollback passes the task's original error on; a failed rollback
                // passes its own error instead, to the client and to the handlers.
                innerOnRollback(clientCallback, e);
            }

            @Override
            public void onFailure(Throwable rollbackError) {
                innerOnRollback(clientCallback, rollbackError);
            }
        })));
    }

    private synchronized void innerOnRollback(final Callback<?> clientCallback, final Throwable rollbackError) {

        runOnPipeline(new Runnable() {
            @Override
            public void run() {
                clientCallback.onFailure(rollbackError);
                exceptionHandlers.handle(rollbackError);
            }
        });

        taskMonitor.unregisterTask();

        runNextTaskIfAny();
    }

    /**
     * Not synchronized itself; callers hold this pipeline's lock. Removes the finished head, then
     * starts the new head or, on an empty queue, tells the monitor to begin its idle countdown.
     */
    private void runNextTaskIfAny() {
        pendingTasks.poll();

        TaskRunnable<?, ?> currentTask = pendingTasks.peek();
        if (currentTask == null) {
            pipelineStateMonitor.onPipelineEmpty();
            return;
        }

        LOGGER.debug("starting queued task - pipeline now has {} pending tasks", pendingTasks.size());
        taskMonitor.registerTask(currentTask);
        runOnPipeline(currentTask);
    }

    /**
     * Any Throwable from the job, including one from a client callback, goes to the exception
     * handlers rather than into the executor.
     */
    private void runOnPipeline(final Runnable runnable) {
        tasksExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    exceptionHandlers.handle(e);
                }
            }
        });
    }

}
