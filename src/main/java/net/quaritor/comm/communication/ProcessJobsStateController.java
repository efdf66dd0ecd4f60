package net.quaritor.comm.communication;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Manages CPU wake lock state.</p>
 */
@Subscriber
public class ProcessJobsStateController {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessJobsStateController.class);
    private final ProcessJobsStateStorage processJobsStateStorage;
    private final WakeLockManager wakeLockManager;

    private ProcessJobsState currentState;

    @Inject
    public ProcessJobsStateController(ProcessJobsStateStorage processJobsStateStorage, WakeLockManager wakeLockManager) {
        this.processJobsStateStorage = processJobsStateStorage;
        this.wakeLockManager = wakeLockManager;
    }

    /**
     * <p>Sets the specified state, then processes it.</p>
     *
     * @param processJobsState the new state
     */
    public void setStateThenProcess(ProcessJobsState processJobsState) {
        // The state is saved before it is acted on, so restorePreviousState finds it after a
        // restart.
        this.currentState = processJobsState;
        processJobsStateStorage.saveState(currentState);

        LOGGER.debug("- current state set to {}", currentState.getValue());
        processStateChange(currentState);
    }

    /**
     * Each state maps to exactly one lock action. The final log line is reached only by a state
     * with no case here.
     */
    private void processStateChange(ProcessJobsState processJobsState) {

        if (processJobsState == ProcessJobsState.STARTED) {
            doStartTasks();
            return;
        }

        if (processJobsState == ProcessJobsState.FINISHED) {
            doFinishTasks();
            return;
        }

        LOGGER.debug("- state {} has no tasks", currentState.getValue());
    }

    /**
     * <p>Performs processing when the state changes to ProcessJobsState.STARTED</p>
     */
    private void doStartTasks() {
        wakeLockManager.acquireWakeLock();
    }

    /**
     * <p>Performs processing when the state changes to ProcessJobsState.FINISHED</p>
     */
    public void doFinishTasks() {
        wakeLockManager.releaseWakeLock();
    }


    /**
     * <p>When a post-startup message is received, will attempt to restore previous state from storage.</p>
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void restorePreviousState() {
        // If nothing is stored, the default FINISHED is used, so the first startup releases the
        // lock.
        currentState = processJobsStateStorage.getLastSavedState().get();
        processStateChange(currentState);
    }
}
