/*
 * Tracks AppOpsType permissions: asks whether each one is still needed, and receives grant and
 * revoke events.
 */
package net.quaritor.mobicontrol.appops;

public interface AppOpsPermissionChangeWatcher {

    boolean stillNeedsPermission(AppOpsType appOpsPermission);

    void permissionGranted(AppOpsType appOpsPermission);

    void permissionRevoked(AppOpsType appOpsPermission);
}
