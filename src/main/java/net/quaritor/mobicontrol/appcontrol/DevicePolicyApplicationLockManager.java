/*
 * Implements the uninstall lock. It resolves the DevicePolicyManager and the agent's admin
 * component once, at construction, and passes each request straight to setUninstallBlocked.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;

/**
 * Blocks or allows an application's uninstallation through the device policy the agent holds.
 */
public class DevicePolicyApplicationLockManager implements ApplicationLockManager {
    private final DevicePolicyManager devicePolicyManager;
    private final android.content.ComponentName admin;

    @Inject
    public DevicePolicyApplicationLockManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Uses Android's ComponentName by its full name, since this package has its own
        // ComponentName class.
        admin = new android.content.ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void enableApplicationUninstallation(final String packageName, final boolean uninstallBlocked) {
        // True blocks uninstallation and false allows it again.
        devicePolicyManager.setUninstallBlocked(admin, packageName, uninstallBlocked);
    }
}
