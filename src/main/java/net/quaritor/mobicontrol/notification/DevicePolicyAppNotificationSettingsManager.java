/*
 * Sets the POST_NOTIFICATIONS grant state of apps through DevicePolicyManager, acting as the
 * agent's device admin component. The list variant changes the given packages one by one. The
 * all-apps variant collects every installed app that requests the permission, leaves out the
 * agent's own package, and hands that list to the list variant.
 */
package net.quaritor.mobicontrol.notification;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Disallowing the management of an app's notifications locks its notification permission granted, so the user
 * cannot turn the app's notifications off; allowing returns the permission to the user's choice.
 */
public class DevicePolicyAppNotificationSettingsManager implements AppNotificationSettingsManager {
    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public DevicePolicyAppNotificationSettingsManager(final Context context) {
        this.context = context;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void disallowManageNotification(final List<String> packageNames, final boolean isNotificationDisallowed)
            throws AppNotificationSettingsException {
        // With true, the permission is locked as granted. With false, it goes back to the default
        // state, so the user decides again.
        final int state = isNotificationDisallowed
                ? DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
                : DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT;
        // The loop stops at the first package that fails, and packages before it keep their new
        // state. An empty list changes nothing.
        for (final String packageName : packageNames) {
            try {
                if (!devicePolicyManager.setPermissionGrantState(admin, packageName, Manifest.permission.POST_NOTIFICATIONS, state)) {
                    // A false return means the platform refused the change without throwing. It is
                    // reported with the same message and no cause.
                    throw new AppNotificationSettingsException("Notification permission of " + packageName + " not changed", null);
                }
            } catch (final SecurityException e) {
                // A SecurityException from the platform is wrapped under the same message, so
                // callers see one exception type for both kinds of failure.
                throw new AppNotificationSettingsException("Notification permission of " + packageName + " not changed", e);
            }
        }
    }

    @Override
    public void disallowManageNotificationForAll(final boolean isNotificationDisallowed) throws AppNotificationSettingsException {
        final List<String> packageNames = new ArrayList<>();
        // GET_PERMISSIONS is what fills requestedPermissions. For an app that requests no
        // permissions the field is null, hence the null check before searching it.
        for (final PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (!info.packageName.equals(context.getPackageName()) && info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS)) {
                packageNames.add(info.packageName);
            }
        }
        disallowManageNotification(packageNames, isNotificationDisallowed);
    }
}
