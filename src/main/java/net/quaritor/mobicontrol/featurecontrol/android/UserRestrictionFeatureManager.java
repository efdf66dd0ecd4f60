/*
 * Shared base for features that one user restriction turns off. Subclasses such as the
 * airplane-mode and Wi-Fi managers supply only the restriction key, and every read and write below
 * uses that key. Writes go through DevicePolicyManager as the agent's admin, and reads go through
 * UserManager.
 */
package net.quaritor.mobicontrol.featurecontrol.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.featurecontrol.BooleanFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;

/**
 * A feature that one Android user restriction turns off: disallowing adds the restriction as the agent's
 * administrator, allowing clears it.
 */
public class UserRestrictionFeatureManager implements BooleanFeatureManager {
    private final DevicePolicyManager devicePolicyManager;
    private final UserManager userManager;
    private final ComponentName admin;
    /**
     * The UserManager restriction key, fixed for the instance.
     */
    private final String restriction;

    public UserRestrictionFeatureManager(final Context context, final String restriction) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
        this.restriction = restriction;
    }

    @Override
    public void allow() throws DeviceFeatureException {
        try {
            devicePolicyManager.clearUserRestriction(admin, restriction);
        } catch (final SecurityException e) {
            // A SecurityException from either write is wrapped in DeviceFeatureException, the
            // checked type both methods declare.
            throw new DeviceFeatureException(e);
        }
    }

    @Override
    public void disallow() throws DeviceFeatureException {
        try {
            devicePolicyManager.addUserRestriction(admin, restriction);
        } catch (final SecurityException e) {
            throw new DeviceFeatureException(e);
        }
    }

    @Override
    public boolean isAllowed() {
        // True when the restriction is not in force for the calling user.
        return !userManager.hasUserRestriction(restriction);
    }
}
