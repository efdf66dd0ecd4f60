/*
 * Blocks store access by hiding the store package through DevicePolicyManager and unhides it to
 * restore access. The disabled state is read back from the same hidden flag, so all three methods
 * act on one value.
 */
package net.quaritor.mobicontrol.featurecontrol.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.featurecontrol.feature.playstore.DisablePlaystoreAccessFeatureManager;

/**
 * Play Store access by hiding the store's package as the device's owner.
 */
public class PlayStoreHidingManager implements DisablePlaystoreAccessFeatureManager {
    /**
     * Package name passed by both setters and by the check.
     */
    static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public PlayStoreHidingManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void disablePlaystoreAccess() {
        // Hiding keeps the package installed but unavailable to the user, and passing false
        // reverses it.
        devicePolicyManager.setApplicationHidden(admin, PLAY_STORE_PACKAGE, true);
    }

    @Override
    public void allowPlaystoreAccess() {
        devicePolicyManager.setApplicationHidden(admin, PLAY_STORE_PACKAGE, false);
    }

    @Override
    public boolean isPlaystoreAccessDisabled() {
        return devicePolicyManager.isApplicationHidden(admin, PLAY_STORE_PACKAGE);
    }
}
