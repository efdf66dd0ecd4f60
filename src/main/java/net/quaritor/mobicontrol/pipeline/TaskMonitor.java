/*
 * Watches the running pipeline task with a single 120-second timer on its own one-thread
 * scheduler; if unregisterTask does not cancel it first, it logs a warning and the call stack
 * captured when the task was created.
 */
package net.quaritor.mobicontrol.pipeline;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskMonitor {

    private static final int TASK_TIMEOUT = 120;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskMonitor.class);

    private final ScheduledExecutorService executor;

    /**
     * Only one task is tracked; each registerTask replaces both fields, and unregisterTask needs a
     * prior registerTask or future is null.
     */
    private TaskRunnable currentTask;
    private ScheduledFuture future;

    public TaskMonitor() {
        executor = Executors.newScheduledThreadPool(1);
    }

    public void registerTask(final TaskRunnable taskRunnable) {
        currentTask = taskRunnable;
        future = executor.schedule(new Runnable(){
            @Override
            public void run(){

                LOGGER.warn(" - task {} is on pipeline for more then {} {}", currentTask, TASK_TIMEOUT, TIMEOUT_UNIT);
                final StackTraceElement[] stack = taskRunnable.getStack();
                for (final StackTraceElement element: stack) {
                    LOGGER.warn(" - {}", element);
                }
            }
        }, TASK_TIMEOUT, TIMEOUT_UNIT);
    }

    public void unregisterTask() {
        future.cancel(true);
    }

}
