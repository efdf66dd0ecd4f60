/*
 * Restarts the agent by ending the process: immediately, after a delay on a handler, or once
 * pending actions, the execution pipeline and the legacy script executor are all empty. A
 * restart-when-idle request sets a waiting flag and checks the three conditions at once. If any is
 * busy, the idle and empty bus messages re-run the same check until all three are empty. Each
 * entry point logs a frame from its caller's stack before acting.
 */
package net.quaritor.mobicontrol.agent;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.android.IHandler;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.PendingActionStorage;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.script.LegacyScriptExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Agent restart re-schedule every time when idle message received
 */
@Subscriber
public class AgentRestartManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentRestartManager.class);

    private final IHandler handler;
    private final ExecutionPipeline executionPipeline;
    private final PendingActionStorage pendingActionStorage;
    private final Provider<LegacyScriptExecutor> legacyScriptExecutorProvider;
    /**
     * Set by restartAgentWhenIdle and never cleared, since meeting the conditions ends the
     * process; read and written only under this object's lock.
     */
    private boolean isWaitingForAgentRestart;

    /**
     * Fixed depth into the current thread's stack trace at which logCaller reads the frame it
     * logs.
     */
    private static final int CALLER_FRAME_INDEX = 4;

    @Inject
    public AgentRestartManager(
            final IHandler handler,
            final ExecutionPipeline executionPipeline,
            final PendingActionStorage pendingActionStorage,
            final Provider<LegacyScriptExecutor> legacyScriptExecutorProvider) {
        this.handler = handler;
        this.executionPipeline = executionPipeline;
        this.pendingActionStorage = pendingActionStorage;
        this.legacyScriptExecutorProvider = legacyScriptExecutorProvider;
    }

    /**
     * Restart agent by exiting application
     */
    public void restartAgent() {
        logCaller();
        LOGGER.warn("restarting agent");
        // Exit status 0 ends the process, so no code after this call runs.
        System.exit(0);
    }

    /**
     * Restart agent after given delay
     *
     * @param delay delay before the restart
     */
    public void restartAgentDelayed(long delay) {
        logCaller();
        // The delayed run goes through restartAgent, so the process ends after the delay without
        // checking any idle conditions.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Logs a caller frame again, this time from inside the runnable, before exiting.
                restartAgent();
            }
        }, delay);
    }

    /**
     * Restart agent when all idle conditions are met
     */
    public synchronized void restartAgentWhenIdle() {
        logCaller();
        // The flag is set before the first check so that later idle messages keep retrying if this
        // check finds work still running.
        isWaitingForAgentRestart = true;
        restartAgentInternal();
    }

    /**
     * Any of these three messages re-runs the check, but only after restartAgentWhenIdle has been
     * called.
     */
    @Subscribe(value = {
            @To(value = "net.quaritor.mobicontrol.PIPELINE_IDLE"),
            @To(value = "net.quaritor.mobicontrol.LEGACY_SCRIPT_EXECUTOR_IDLE_EXECUTOR_SERVICE"),
            @To(value = "net.quaritor.mobicontrol.PENDING_ACTION_EMPTY")
    })
    private synchronized void restartIfNeeded() {
        if (isWaitingForAgentRestart) {
            restartAgentInternal();
        }
    }

    private void restartAgentInternal() {
        // All three are queried on every check, and the legacy executor is fetched from its
        // provider each time.
        final boolean pendingActionsEmpty = pendingActionStorage.getAllActions().isEmpty();
        final boolean executionPipelineEmpty = executionPipeline.isPipelineEmpty();
        final boolean legacyExecutorEmpty = legacyScriptExecutorProvider.get().isExecutorServiceEmpty();

        LOGGER.debug("isWaitingForAgentRestart {}, pendingActionsEmpty {}, executionPipelineEmpty {}, legacyExecutorEmpty {}",
                isWaitingForAgentRestart, pendingActionsEmpty, executionPipelineEmpty, legacyExecutorEmpty);

        // All three must be empty; for example, an empty pipeline and executor with one pending
        // action only logs and waits for the next message.
        if (pendingActionsEmpty && executionPipelineEmpty && legacyExecutorEmpty) {
            restartAgent();
        } else {
            LOGGER.debug("Agent restart conditions are not met. Delaying restart...");
        }
    }

    private static void logCaller() {
        LOGGER.debug("caller: {}", (Object) Thread.currentThread().getStackTrace()[CALLER_FRAME_INDEX]);
    }
}
