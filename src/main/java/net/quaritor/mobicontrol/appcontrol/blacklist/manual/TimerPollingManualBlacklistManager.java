/*
 * Starts and stops foreground polling depending on whether the blocked-package list is empty.
 * Starting enables the checker with the new lists, registers this object as a usage-stats
 * permission watcher, asks for that permission and schedules the polling task every 333 ms.
 * Stopping unregisters the watcher, disables the checker and kills the task. As a watcher it
 * ignores grant and revoke events and reports that permission is still needed only while the
 * checker is enabled and holds entries.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

import net.quaritor.mobicontrol.appops.AppOpsPermissionChangeWatcher;
import net.quaritor.mobicontrol.appops.AppOpsPermissionManager;
import net.quaritor.mobicontrol.appops.AppOpsType;
import net.quaritor.mobicontrol.permission.AppOpsPermissionListener;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerPollingManualBlacklistManager implements ManualBlacklistManager, AppOpsPermissionChangeWatcher {
    /**
     * 333 ms gives about three polls per second.
     */
    public static final int POLL_PERIOD_MILLIS = 333;
    private static final Logger LOGGER = LoggerFactory.getLogger(TimerPollingManualBlacklistManager.class);

    private final ManualBlacklistChecker manualBlacklistChecker;
    private final ScheduledTaskHelper scheduledTaskHelper;
    private final PollActivitiesTask task;
    private final AppOpsPermissionManager usageStatsPermissionManager;
    private final AppOpsPermissionListener appOpsPermissionListener;

    @Inject
    public TimerPollingManualBlacklistManager(final ManualBlacklistChecker manualBlacklistChecker,
                                              final ScheduledTaskHelper scheduledTaskHelper,
                                              final PollActivitiesTask task,
                                              @Named("usage_stats") final AppOpsPermissionManager usageStatsPermissionManager,
                                              @Named("usage_stats") final AppOpsPermissionListener appOpsPermissionListener) {
        this.manualBlacklistChecker = manualBlacklistChecker;
        this.scheduledTaskHelper = scheduledTaskHelper;
        this.task = task;
        this.usageStatsPermissionManager = usageStatsPermissionManager;
        this.appOpsPermissionListener = appOpsPermissionListener;
    }

    @Override
    public synchronized void applyBlacklistSettings(Collection<String> blockedPkgs, Collection<String> unBlockedActivities) {
        // An empty blocked list always stops polling, even when the allowed-activity list is not
        // empty; every non-empty call runs the whole start sequence again with the new lists.
        if (blockedPkgs.isEmpty()) {
            LOGGER.debug("stopped");
            stop();
        } else {
            LOGGER.debug("started");
            start(blockedPkgs, unBlockedActivities);
        }
    }

    @Override
    public void permissionGranted(AppOpsType type) {
        // Grant and revoke events are not acted on; only stillNeedsPermission feeds back into the
        // permission watcher.
        LOGGER.debug("Do nothing");
    }

    @Override
    public void permissionRevoked(AppOpsType type) {
        LOGGER.debug("Do nothing");
    }

    @Override
    public boolean stillNeedsPermission(AppOpsType type) {
        return manualBlacklistIsBlockingApps();
    }

    private boolean manualBlacklistIsBlockingApps() {
        // Both conditions must hold: an enabled checker with an empty list does not keep the
        // permission.
        return manualBlacklistChecker.isEnabled() && manualBlacklistChecker.isNotEmpty();
    }

    private void start(Collection<String> blockedPkgs, Collection<String> unBlockedActivities) {
        LOGGER.debug("- begin");
        LOGGER.debug("Blocked pkgs: {}", Joiner.on(",").join(blockedPkgs));
        // The checker is configured before the task is scheduled, so the first poll already checks
        // against the new lists.
        manualBlacklistChecker.setEnabled(true);
        manualBlacklistChecker.setBlacklist(blockedPkgs);
        manualBlacklistChecker.setAllowedLockdownActivities(unBlockedActivities);

        // Protected hook, called before scheduling, that a subclass may override to change what
        // precedes polling.
        doPreStartOperations();

        scheduledTaskHelper.scheduleTask(task, POLL_PERIOD_MILLIS);
        LOGGER.debug("- end");
    }

    protected void doPreStartOperations() {
        appOpsPermissionListener.addWatcher(this);
        usageStatsPermissionManager.obtainPermission();
    }

    /**
     * Also reached from the synchronized applyBlacklistSettings; the lock is reentrant, so the
     * nested entry does not block.
     */
    private synchronized void stop() {
        LOGGER.debug("- begin");
        // The watcher is removed first, then the checker is disabled, and the task is killed last.
        doPostStopOperations();

        manualBlacklistChecker.setEnabled(false);
        scheduledTaskHelper.killTask();
        LOGGER.debug("- end");
    }

    protected void doPostStopOperations() {
        appOpsPermissionListener.removeWatcher(this);
    }
}
