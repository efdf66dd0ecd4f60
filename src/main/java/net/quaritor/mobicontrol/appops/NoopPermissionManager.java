package net.quaritor.mobicontrol.appops;

/**
 * Used where no app-op grant is needed: every check reports the permission as held, and nothing is
 * requested.
 */
public class NoopPermissionManager implements AppOpsPermissionManager {

    @Override
    public boolean agentHasPermission() {
        return true;
    }

    @Override
    public void obtainPermission() {
        // Do nothing, permission is always reported as granted
    }

    @Override
    public void stopAskingUserForPermission() {
        // Do nothing, the user is never asked
    }
}
