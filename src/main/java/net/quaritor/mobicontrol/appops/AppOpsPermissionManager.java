package net.quaritor.mobicontrol.appops;

/**
 * This interface is used to check/request app ops permissions.
 */
public interface AppOpsPermissionManager {

    /**
     * Check if agent has the permission.
     * @return true if the agent has the permission
     */
    boolean agentHasPermission();

    /**
     * Call to obtain permission.
     */
    void obtainPermission();

    /**
     * Call to immediately stop user from seeing permission dialogs.
     */
    void stopAskingUserForPermission();

    /**
     * Obtain auto grant permission for the specified package.
     * Not supported unless overridden.
     */
    default void obtainPermission(String packageName, boolean silentGrant)
    {
        // Implementations that cannot grant to other packages inherit this default, so callers get
        // an unchecked exception rather than a silent no-op.
        throw new UnsupportedOperationException("Granting permission to third party package isn't supported");
    }
}
