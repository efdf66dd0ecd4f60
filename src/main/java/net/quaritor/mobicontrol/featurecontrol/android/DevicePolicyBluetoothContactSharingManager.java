/*
 * Switches Bluetooth contact sharing for the agent's admin component. allow and disallow both go
 * through setDisabled with the inverted flag, and isAllowed negates the platform's disabled flag,
 * so "allowed" here means "sharing not disabled by this admin".
 */
package net.quaritor.mobicontrol.featurecontrol.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.DisableBluetoothContactSharingManager;

/**
 * Bluetooth contact sharing through DevicePolicyManager's switch for the managed profile's contacts.
 */
public class DevicePolicyBluetoothContactSharingManager implements DisableBluetoothContactSharingManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public DevicePolicyBluetoothContactSharingManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin component names the agent's device admin receiver, and the platform checks
        // each policy call against it.
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void allow() throws DeviceFeatureException {
        setDisabled(false);
    }

    @Override
    public void disallow() throws DeviceFeatureException {
        setDisabled(true);
    }

    @Override
    public boolean isAllowed() {
        return !devicePolicyManager.getBluetoothContactSharingDisabled(admin);
    }

    private void setDisabled(final boolean disabled) throws DeviceFeatureException {
        try {
            // A SecurityException from the platform becomes a DeviceFeatureException, the checked
            // type that allow and disallow declare to their callers.
            devicePolicyManager.setBluetoothContactSharingDisabled(admin, disabled);
        } catch (final SecurityException e) {
            throw new DeviceFeatureException(e);
        }
    }
}
