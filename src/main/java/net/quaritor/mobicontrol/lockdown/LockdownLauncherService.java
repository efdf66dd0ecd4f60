/*
 * Starts and stops the lockdown activity through LockdownManager. Launching and enabling the kiosk
 * run on the caller's thread and pass LockDownException up. Stopping first brings the main
 * activity forward on the caller's thread, then queues disableKiosk on the ExecutionPipeline.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockdownLauncherService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LockdownLauncherService.class);

    private final LockdownManager lockdownManager;
    private final ExecutionPipeline executionPipeline;

    @Inject
    public LockdownLauncherService(final LockdownManager lockdownManager,
                                   final ExecutionPipeline executionPipeline) {
        this.lockdownManager = lockdownManager;
        this.executionPipeline = executionPipeline;
    }

    public void launchLockdown() throws LockDownException {
        LOGGER.debug("Begin");
        lockdownManager.startLockdownActivity();
        LOGGER.debug("Finished");
    }

    public void enableKioskActivity() throws LockDownException {
        lockdownManager.enableKiosk();
    }

    public void stopLockdown() {
        LOGGER.debug("Stopping Lockdown");
        lockdownManager.startMainActivity();
        // Disabling the kiosk is submitted as a task, so stopLockdown declares no exception, and a
        // LockDownException from disableKiosk is thrown inside that task instead.
        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {
            @Override
            protected void executeInternal() throws LockDownException {
                doStopLockdown();
            }
        });
    }

    private void doStopLockdown() throws LockDownException {
        LOGGER.debug("begin");
        lockdownManager.disableKiosk();
        LOGGER.debug("finished");
    }
}
