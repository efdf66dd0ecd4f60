/*
 * Wraps DevicePolicyManager for the agent. Each query that needs an administrator passes the
 * ComponentName of AgentDeviceAdminReceiver. The system service and the component are resolved
 * once in the constructor and reused by every call.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

/**
 * {@link DevicePolicyManagerHandler} on Android's DevicePolicyManager, for the agent's administrator component.
 */
public class AndroidDevicePolicyManagerHandler implements DevicePolicyManagerHandler {
    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public AndroidDevicePolicyManagerHandler(final Context context) {
        this.context = context;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The calls that take this component act on, or read, the policies of the agent's own
        // receiver.
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(admin);
    }

    @Override
    public boolean isDeviceOwner() {
        // Device ownership is checked by package name, not by component.
        return devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
    }

    @Override
    public boolean isOrganizationOwnedDeviceWithManagedProfile() {
        return devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile();
    }

    @Override
    public void wipeData(final int flag) {
        devicePolicyManager.wipeData(flag);
    }

    @Override
    public void wipeData(final int flag, final CharSequence reason) {
        devicePolicyManager.wipeData(flag, reason);
    }

    @Override
    public int getPasswordMinimumLength() {
        return devicePolicyManager.getPasswordMinimumLength(admin);
    }

    @Override
    public boolean isActivePasswordSufficient() {
        // Unlike the other password queries, this one takes no component.
        return devicePolicyManager.isActivePasswordSufficient();
    }

    @Override
    public int getPasswordQuality() {
        return devicePolicyManager.getPasswordQuality(admin);
    }

    @Override
    public boolean isPasswordQualityAtLeastNumeric() {
        // The platform's quality constants rise with strictness. For example, ALPHANUMERIC
        // (0x50000) is at least NUMERIC (0x20000) and returns true, while SOMETHING (0x10000)
        // returns false.
        return getPasswordQuality() >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
    }

    @Override
    public List<String> getDelegatedScopes(final String packageName) {
        return devicePolicyManager.getDelegatedScopes(admin, packageName);
    }

    @Override
    public boolean setDelegatedScopes(final String packageName, final List<String> scopes) {
        // The platform call returns nothing.
        devicePolicyManager.setDelegatedScopes(admin, packageName, scopes);
        // Success is judged by reading the scopes back, and is true when every requested scope is
        // present. An empty request gives true, because containsAll of an empty list is true.
        return devicePolicyManager.getDelegatedScopes(admin, packageName).containsAll(scopes);
    }

    @Override
    public void clearUserRestriction(final String key) {
        devicePolicyManager.clearUserRestriction(admin, key);
    }
}
