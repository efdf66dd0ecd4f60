/*
 * Treats an update like an install, then adds a second check one minute later. The inherited
 * handling already re-adds the package to the managed list on success. Whatever the status, it
 * then schedules doDelayedUpdateCheck on a single static scheduler thread shared by every
 * instance. That delayed check runs off the caller's thread. If the package is installed but again
 * missing from the managed list, it adds the package back and commits.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.util.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronousPremiumManagedApplicationUpdateListener extends SynchronousPremiumManagedApplicationInstallationListener {
    
    /**
     * The value is in minutes, as used with TimeUnit.MINUTES below, so the recheck fires one
     * minute after the result.
     */
    private static final long WAIT_MAX_TIMEOUT_MINUTE = 1L;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SynchronousPremiumManagedApplicationUpdateListener.class);
    
    /**
     * A single static thread serves all update listeners, so delayed checks from several updates
     * run one after another, never in parallel.
     */
    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();
    
    private final String packageName;
    private final ApplicationInstallationInfoManager installationInfoManager;
    
    protected SynchronousPremiumManagedApplicationUpdateListener(
                            final TimeOutFactory timeOutFactory,
                            final ApplicationInstallationInfoManager installationInfoManager,
                            final String packageName,
                            final PackageNotificationSender packageNotificationSender,
                            final PendingActionListener pendingActionListener) {
        super(timeOutFactory, installationInfoManager, packageName, packageNotificationSender, pendingActionListener);
        this.packageName = packageName;
        this.installationInfoManager = installationInfoManager;
    }
    
    @Override
    public void onApplicationInstallationFinished(final boolean status) {
        LOGGER.info("Pkg {{}} update completed, status={}", packageName, status);
        handleResult(status);
    }
    
    @Override
    protected void handleResult(boolean status) {
        
        // The superclass call performs the immediate managed-list fix on success; the delayed
        // check below is scheduled even when status is false.
        super.handleResult(status);
        
        // Re-check the managed list of installed packages after a delay
        EXECUTOR_SERVICE.schedule(this::doDelayedUpdateCheck, WAIT_MAX_TIMEOUT_MINUTE, TimeUnit.MINUTES);
    }
    
    /**
     * This runs on the scheduler thread. It requires the package to be installed at that moment,
     * so a package that failed to install or was removed within the minute is not added to the
     * list.
     */
    private void doDelayedUpdateCheck() {
        try {
            // Only when the app is installed
            if (isPackageInstalled() && !installationInfoManager.getManagedInstalledList().contains(packageName)) {
                // package was updated, but not in managed list
                LOGGER.warn("Adding back pkg {{}} to managed list ..", packageName);
                installationInfoManager.addToManagedInstalledList(packageName);
                installationInfoManager.commitManagedInstalledList();
            }
        } catch (ManagerGenericException e) {
            // A ManagerGenericException is only logged here; the scheduled task does not retry.
            LOGGER.error("Error", e);
        }        
    }    
    
}
