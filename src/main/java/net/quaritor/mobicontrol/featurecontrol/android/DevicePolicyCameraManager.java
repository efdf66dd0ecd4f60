/*
 * Disables and re-enables the camera for the agent's admin component. disableCamera and
 * enableCamera both pass through setCameraDisabled, and isCameraDisabled returns the same admin's
 * flag unchanged, so unlike the allow/isAllowed managers the boolean is not inverted.
 */
package net.quaritor.mobicontrol.featurecontrol.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.DisableCameraFeatureManager;

/**
 * The camera through DevicePolicyManager's camera switch.
 */
public class DevicePolicyCameraManager implements DisableCameraFeatureManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public DevicePolicyCameraManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Resolved once here; every later call reuses the system service and this component.
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void disableCamera() throws DeviceFeatureException {
        setCameraDisabled(true);
    }

    @Override
    public void enableCamera() throws DeviceFeatureException {
        setCameraDisabled(false);
    }

    @Override
    public boolean isCameraDisabled() {
        return devicePolicyManager.getCameraDisabled(admin);
    }

    private void setCameraDisabled(final boolean disabled) throws DeviceFeatureException {
        try {
            // A SecurityException from the platform is wrapped in DeviceFeatureException, so
            // callers handle one checked type.
            devicePolicyManager.setCameraDisabled(admin, disabled);
        } catch (final SecurityException e) {
            throw new DeviceFeatureException(e);
        }
    }
}
