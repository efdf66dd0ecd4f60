/*
 * Allows or blocks screenshots for the agent's admin component. allow and disallow call
 * setDisabled with false and true, and isAllowed returns the negation of the admin's
 * screen-capture-disabled flag, so true means capture is not blocked by this admin.
 */
package net.quaritor.mobicontrol.featurecontrol.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.ScreenCaptureFeatureManager;

/**
 * Screen capture through DevicePolicyManager's screen-capture switch.
 */
public class DevicePolicyScreenCaptureManager implements ScreenCaptureFeatureManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public DevicePolicyScreenCaptureManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Built once, so set and get both refer to the same admin's policy.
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
        return !devicePolicyManager.getScreenCaptureDisabled(admin);
    }

    private void setDisabled(final boolean disabled) throws DeviceFeatureException {
        try {
            // A SecurityException is rethrown as DeviceFeatureException, which keeps the
            // platform's exception out of callers.
            devicePolicyManager.setScreenCaptureDisabled(admin, disabled);
        } catch (final SecurityException e) {
            throw new DeviceFeatureException(e);
        }
    }
}
