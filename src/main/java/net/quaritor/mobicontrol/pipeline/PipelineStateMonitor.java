/*
 * Turns pipeline activity into bus messages: BUSY once when work arrives after an idle state, IDLE
 * only after the queue has stayed empty for four seconds. Each submit cancels any pending idle
 * timer, and each emptying of the queue restarts it. A generation counter lets only the newest
 * timer act.
 */
package net.quaritor.mobicontrol.pipeline;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.executor.FullCoreExecutor;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipelineStateMonitor {
    public static final String PIPELINE_BUSY = "net.quaritor.mobicontrol.PIPELINE_BUSY";
    public static final String PIPELINE_IDLE = "net.quaritor.mobicontrol.PIPELINE_IDLE";

    private static final int IDLE_MONITOR_TIMEOUT = 4;
    private static final Logger LOGGER = LoggerFactory.getLogger(PipelineStateMonitor.class);

    private final ScheduledExecutorService scheduledExecutorService;
    private final ExecutionPipeline executionPipeline;
    private final MessageBus messageBus;
    /**
     * Set by a submit and cleared only when an idle check finds the queue empty, so repeated
     * submits send a single BUSY message.
     */
    private boolean isPipelineBusy;
    private ScheduledFuture<?> scheduledFuture;
    /**
     * Bumped by each startIdleMonitor; a timer whose captured number no longer matches returns
     * without checking.
     */
    private int idleMonitorGeneration;

    PipelineStateMonitor(@FullCoreExecutor final ScheduledExecutorService scheduledExecutorService,
                                final ExecutionPipeline executionPipeline,
                                final MessageBus messageBus) {
        this.scheduledExecutorService = scheduledExecutorService;
        this.executionPipeline = executionPipeline;
        this.messageBus = messageBus;
    }

    synchronized void onPipelineEmpty() {
        resetIdleMonitor();
        startIdleMonitor();
    }

    synchronized void onPipelineEngaged() {
        resetIdleMonitor();

        if (!isPipelineBusy) {
            isPipelineBusy = true;
            LOGGER.debug("-- BUSY STAGE --");
            messageBus.sendMessageSilently(PIPELINE_BUSY);
        }
    }

    protected void resetIdleMonitor() {
        if (isPipelineMonitorFutureRunning()) {
            scheduledFuture.cancel(true);
        }
    }

    protected void startIdleMonitor() {
        // Example: the queue empties at t=0 and again at t=2; the first timer carries generation
        // 1, sees 2 when it runs and exits, so only the check at t=6 can send IDLE.
        final int generation = ++idleMonitorGeneration;
        scheduledFuture = scheduledExecutorService.schedule(new Callable<Void>() {
            @Override
            public Void call() {
                synchronized (PipelineStateMonitor.this) {
                    if (generation != idleMonitorGeneration) {
                        return null;
                    }
                    return processIdleTimeout();
                }
            }
        }, IDLE_MONITOR_TIMEOUT, TimeUnit.SECONDS);
    }


    protected synchronized Void processIdleTimeout() {
        final boolean isStillIdle = executionPipeline.isPipelineEmpty();
        // If the queue is non-empty when the check runs, the state stays busy and no message is
        // sent.
        isPipelineBusy = !isStillIdle;

        if (isStillIdle) {
            LOGGER.debug("-- IDLE STAGE --");
            messageBus.sendMessageSilently(PIPELINE_IDLE);
        }

        return null;
    }

    protected boolean isPipelineCurrentlyActive() {
        return isPipelineBusy;
    }

    private boolean isPipelineMonitorFutureRunning() {
        // True for any future not yet cancelled, including one that already finished, so
        // resetIdleMonitor may call cancel on a finished future, which has no effect.
        return scheduledFuture != null && (!scheduledFuture.isDone() || !scheduledFuture.isCancelled());
    }

}
