/*
 * Runs the kiosk through DevicePolicyManager calls made as the agent's device admin component:
 * lock task is allowed for the agent's package alone or for none, and foreign home apps are hidden
 * or shown again. The list of hidden launchers lives in LockdownStorage; disableLaunchers adds to
 * it and enableLaunchers reverses and clears it. Each platform SecurityException is rethrown as a
 * LockDownException for the caller.
 */
package net.quaritor.mobicontrol.lockdown.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.lockdown.LockdownManager;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk as the device's owner: the agent's package may pin itself (lock task), and the other launchers are
 * hidden while the kiosk is on; the hidden launchers are kept in the lockdown storage to be shown again.
 */
public class DevicePolicyLockdownManager implements LockdownManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyLockdownManager.class);

    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final PackageManager packageManager;
    private final ComponentName admin;
    private final LockdownStorage lockdownStorage;

    @Inject
    public DevicePolicyLockdownManager(final Context context, final LockdownStorage lockdownStorage) {
        this.context = context;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        packageManager = context.getPackageManager();
        // Every DevicePolicyManager call passes this component; the platform throws
        // SecurityException when the agent lacks the admin or owner role the call needs.
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    public void startLockdownActivity() throws LockDownException {
        startHome(context.getPackageName());
    }

    @Override
    public void startMainActivity() {
        final Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // No launchable activity in the agent's package: the call logs and returns instead of
        // throwing.
        if (intent == null) {
            LOGGER.warn("the agent has no main activity");
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void enableKiosk() throws LockDownException {
        try {
            devicePolicyManager.setLockTaskPackages(admin, new String[]{context.getPackageName()});
        } catch (final SecurityException e) {
            throw new LockDownException(e);
        }
    }

    @Override
    public void disableKiosk() throws LockDownException {
        try {
            // An empty array clears the lock-task allowlist, so the agent can no longer pin
            // itself.
            devicePolicyManager.setLockTaskPackages(admin, new String[0]);
        } catch (final SecurityException e) {
            throw new LockDownException(e);
        }
    }

    @Override
    public void disableLaunchers() throws LockDownException {
        final List<String> launchers = new ArrayList<>();
        // Launchers hidden in an earlier call stay in the list, deduplicated, so one later
        // enableLaunchers call shows them all again.
        for (final String launcher : lockdownStorage.getLaunchers()) {
            if (!launchers.contains(launcher)) {
                launchers.add(launcher);
            }
        }
        // A home intent without a package matches every home activity; the agent's own is skipped,
        // e.g. stored [a] plus home apps [agent, b, a] gives [a, b].
        for (final ResolveInfo info : packageManager.queryIntentActivities(homeIntent(null), 0)) {
            final String packageName = info.activityInfo.packageName;
            if (!packageName.equals(context.getPackageName()) && !launchers.contains(packageName)) {
                launchers.add(packageName);
            }
        }
        try {
            for (final String launcher : launchers) {
                devicePolicyManager.setApplicationHidden(admin, launcher, true);
            }
        } catch (final SecurityException e) {
            throw new LockDownException(e);
        }
        // Written only after every package was hidden; a SecurityException leaves the stored list
        // as it was.
        lockdownStorage.setLaunchers(launchers);
        LOGGER.info("launchers hidden: {}", launchers);
    }

    @Override
    public void enableLaunchers() throws LockDownException {
        try {
            for (final String launcher : lockdownStorage.getLaunchers()) {
                devicePolicyManager.setApplicationHidden(admin, launcher, false);
            }
        } catch (final SecurityException e) {
            throw new LockDownException(e);
        }
        // Cleared only after every stored launcher was shown, so a failed call leaves the list in
        // place for a retry.
        lockdownStorage.setLaunchers(new ArrayList<>());
    }

    private void startHome(final String packageName) throws LockDownException {
        try {
            // NEW_TASK is needed to start an activity from a non-activity context; the intent is
            // limited to the agent's package, so a missing home activity there raises
            // LockDownException.
            context.startActivity(homeIntent(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (final android.content.ActivityNotFoundException e) {
            throw new LockDownException(e);
        }
    }

    private static Intent homeIntent(final String packageName) {
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }
}
