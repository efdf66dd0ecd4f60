/*
 * Toggles installs from unknown sources by adding or clearing the install-unknown-sources user
 * restriction as the agent's admin. It reports the state from UserManager, so "enabled" means the
 * restriction is not in force for the current user.
 */
package net.quaritor.mobicontrol.featurecontrol.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUnknownSourcesManager;

/**
 * Installs from unknown sources through the user restriction that forbids them.
 */
public class UnknownSourcesRestrictionManager implements DisableUnknownSourcesManager {
    private final DevicePolicyManager devicePolicyManager;
    private final UserManager userManager;
    private final ComponentName admin;

    @Inject
    public UnknownSourcesRestrictionManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void enableUnknownSources(final boolean enabled) {
        // The flag is the desired enabled state, so true clears the restriction and false adds it.
        if (enabled) {
            devicePolicyManager.clearUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        } else {
            devicePolicyManager.addUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        }
    }

    @Override
    public boolean isUnknownSourcesEnabled() {
        // Reads the restriction as UserManager sees it for the calling user, not from the admin's
        // own list.
        return !userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }
}
