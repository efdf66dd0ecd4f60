/*
 * Grants the agent its own runtime permissions through the device policy manager, records each
 * permission that could not be granted, and lists the dangerous permissions the agent's manifest
 * requests. The pending list is shared state: grantPermissions adds to it,
 * clearPermissionRequestStatus empties it, getPendingGrantPermissions copies it, and all three
 * lock the same object.
 */
package net.quaritor.mobicontrol.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's own runtime permissions: checked with the package manager, granted as the device owner.
 */
public class AndroidPermissionGrantManager implements PermissionGrantManager {
    private final Context context;
    /**
     * Grows across calls until cleared, so a permission that fails twice appears twice.
     */
    private final List<String> pending = new ArrayList<>();

    @Inject
    public AndroidPermissionGrantManager(final Context context) {
        this.context = context;
    }

    @Override
    public synchronized boolean grantPermissions(final List<String> appPermissions) {
        final DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
        boolean granted = true;
        for (final String permission : appPermissions) {
            // Permissions already held are skipped; setPermissionGrantState returns false when the
            // grant does not take, for example when the agent is not the device or profile owner.
            if (!isPermissionGranted(permission) && !devicePolicyManager.setPermissionGrantState(admin,
                    context.getPackageName(), permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED)) {
                pending.add(permission);
                // The loop goes on after a failure so every failing permission is recorded; an
                // empty list returns true.
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public synchronized void clearPermissionRequestStatus() {
        pending.clear();
    }

    @Override
    public boolean isPermissionGranted(final String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public synchronized List<String> getPendingGrantPermissions() {
        // A copy, so callers neither see later changes nor alter the shared list.
        return new ArrayList<>(pending);
    }

    @Override
    public List<String> listDangerousPermissions() throws NameNotFoundException {
        final PackageManager packageManager = context.getPackageManager();
        final List<String> dangerous = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which stays null when the manifest
            // requests none.
            final PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (final String permission : info.requestedPermissions) {
                    final PermissionInfo permissionInfo;
                    try {
                        permissionInfo = packageManager.getPermissionInfo(permission, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A requested name the system does not define is skipped rather than
                        // failing the whole listing.
                        continue;
                    }
                    // getProtection gives the base protection level with flag bits removed, so the
                    // comparison holds for dangerous permissions that carry flags.
                    if (permissionInfo.getProtection() == PermissionInfo.PROTECTION_DANGEROUS) {
                        dangerous.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only the lookup of the agent's own package ends the listing, wrapped in the module's
            // own exception type.
            throw new NameNotFoundException(e);
        }
        return dangerous;
    }
}
