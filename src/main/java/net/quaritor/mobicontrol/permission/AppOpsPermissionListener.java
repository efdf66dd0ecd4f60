/*
 * Declares registration and removal of AppOpsPermissionChangeWatcher instances through add and
 * remove methods.
 */
package net.quaritor.mobicontrol.permission;

import net.quaritor.mobicontrol.appops.AppOpsPermissionChangeWatcher;

public interface AppOpsPermissionListener {

     void addWatcher(AppOpsPermissionChangeWatcher watcher);

     void removeWatcher(AppOpsPermissionChangeWatcher watcher);
}
