/*
 * Removes every persistent preferred activity that this agent, as admin, pinned for one package,
 * for example the web-link choice made by the default browser manager.
 */
package net.quaritor.mobicontrol.preferredactivities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

/**
 * Clears a package's persistent preferred activities through DevicePolicyManager (device or profile owner).
 */
public class DevicePolicyPreferredActivitiesManager implements PreferredActivitiesManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public DevicePolicyPreferredActivitiesManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void clearPersistentPreferredActivities(final String packageName) throws ManagerGenericException {
        try {
            // The call acts as the agent's admin receiver component. A SecurityException from the
            // policy service is rethrown with the package name added, so the caller can tell which
            // package failed.
            devicePolicyManager.clearPackagePersistentPreferredActivities(admin, packageName);
        } catch (final SecurityException e) {
            throw new ManagerGenericException("Cannot clear preferred activities of " + packageName + ": " + e.getMessage());
        }
    }
}
