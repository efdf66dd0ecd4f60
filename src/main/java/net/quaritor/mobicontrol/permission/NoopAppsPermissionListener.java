/*
 * Implements AppOpsPermissionListener with methods that ignore the watcher and only write a debug
 * log line, so no watcher is stored, removed or notified.
 */
package net.quaritor.mobicontrol.permission;

import net.quaritor.mobicontrol.appops.AppOpsPermissionChangeWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoopAppsPermissionListener implements AppOpsPermissionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(NoopAppsPermissionListener.class);

    @Override
    public void addWatcher(AppOpsPermissionChangeWatcher watcher) {
        LOGGER.debug("don't need this. just return");
    }

    @Override
    public void removeWatcher(AppOpsPermissionChangeWatcher watcher) {
        LOGGER.debug("don't need this. just return");
    }
}
