/*
 * Declares operations to grant a list of permissions, check one, list the pending or dangerous
 * ones, and clear request status.
 */
package net.quaritor.mobicontrol.permission;

import java.util.List;

public interface PermissionGrantManager {

    boolean grantPermissions(List<String> appPermissions);

    void clearPermissionRequestStatus();

    boolean isPermissionGranted(String permission);

    List<String> getPendingGrantPermissions();

    List<String> listDangerousPermissions() throws NameNotFoundException;
}
