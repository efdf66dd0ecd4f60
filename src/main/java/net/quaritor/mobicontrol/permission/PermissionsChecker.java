package net.quaritor.mobicontrol.permission;

/**
 * Permissions checker interface, provide method to check if permission is granted
 */

public interface PermissionsChecker {

    /**
     * Takes any number of permission names in a single call.
     */
    boolean arePermissionsGranted(String ... permission);

    boolean arePluginPermissionsGranted(String ... permission);
}
