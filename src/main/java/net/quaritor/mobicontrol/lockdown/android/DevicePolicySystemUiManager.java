/*
 * Maps four system UI interfaces onto two DevicePolicyManager switches: every status bar and
 * system UI method ends in setStatusBarDisabled, and the lock screen methods use
 * setKeyguardDisabled. The keyguard state is remembered in a field rather than read back from the
 * device.
 */
package net.quaritor.mobicontrol.lockdown.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.lockdown.LockScreenManager;
import net.quaritor.mobicontrol.lockdown.LockdownStatusBarManager;
import net.quaritor.mobicontrol.lockdown.StatusBarEnabler;
import net.quaritor.mobicontrol.lockdown.SystemUiManager;

/**
 * The system UI as the device's owner: the status bar and the keyguard switched through DevicePolicyManager.
 */
public class DevicePolicySystemUiManager implements SystemUiManager, LockdownStatusBarManager, StatusBarEnabler, LockScreenManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    /**
     * Starts true and reflects only values set through this object, not the device's state at
     * start.
     */
    private boolean lockScreenEnabled = true;

    @Inject
    public DevicePolicySystemUiManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void enableSystemUi() {
        devicePolicyManager.setStatusBarDisabled(admin, false);
    }

    @Override
    public void disableSystemUi() {
        devicePolicyManager.setStatusBarDisabled(admin, true);
    }

    @Override
    public void blockStatusBar() {
        disableSystemUi();
    }

    @Override
    public void unblockStatusBar() {
        enableSystemUi();
    }

    @Override
    public void disable() {
        disableSystemUi();
    }

    @Override
    public void enable() {
        enableSystemUi();
    }

    @Override
    public synchronized void setLockScreenEnabled(final boolean value) {
        // Inverted: enabling the lock screen means the keyguard is not disabled. The field is set
        // after the call, so a throwing call leaves it unchanged.
        devicePolicyManager.setKeyguardDisabled(admin, !value);
        lockScreenEnabled = value;
    }

    @Override
    public synchronized boolean isLockScreenEnabled() {
        // Synchronized with the setter so a read never overlaps a platform call still in progress.
        return lockScreenEnabled;
    }
}
