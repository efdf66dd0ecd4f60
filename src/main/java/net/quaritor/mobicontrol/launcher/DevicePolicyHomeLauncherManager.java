/*
 * Swaps the device's home screen between the agent's kiosk and the previous launcher using
 * device-owner persistent preferred activities. The expected order is saveCurrentDefaultHome, then
 * setKioskToDefaultHome, and later restoreSavedDefaultHome; saving after the kiosk is home finds
 * only the agent and stores nothing. The saved launcher lives in settings under SAVED_HOME as a
 * flattened component name, so it survives restarts, and isDefaultHomeSaved reports whether one is
 * pending.
 */
package net.quaritor.mobicontrol.launcher;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Home screen handling as the device's owner: the agent's home activity is made the persistent preferred home,
 * and the home that was default before is kept in settings to be made preferred again.
 */
public class DevicePolicyHomeLauncherManager implements HomeLauncherManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyHomeLauncherManager.class);
    static final StorageKey SAVED_HOME = StorageKey.forSectionAndKey("Lockdown", "SavedDefaultHome");

    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final PackageManager packageManager;
    private final ComponentName admin;
    private final SettingsStorage settingsStorage;

    @Inject
    public DevicePolicyHomeLauncherManager(final Context context, final SettingsStorage settingsStorage) {
        this.context = context;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        packageManager = context.getPackageManager();
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void saveCurrentDefaultHome() {
        final Optional<ComponentName> home = getDefaultHome();
        // The agent's own home is never saved, so a restore can't point back to the kiosk; any
        // other default overwrites an earlier saved value.
        if (home.isPresent() && !home.get().getPackageName().equals(context.getPackageName())) {
            settingsStorage.setValue(SAVED_HOME, StorageValue.fromString(home.get().flattenToString()));
            LOGGER.debug("saved default home {}", home.get());
        }
    }

    @Override
    public void restoreSavedDefaultHome() {
        // Dropping the agent's persistent preferences first removes the kiosk as forced home, so
        // the saved launcher, or the system's own choice when nothing is saved, takes over.
        devicePolicyManager.clearPackagePersistentPreferredActivities(admin, context.getPackageName());
        final Optional<String> saved = settingsStorage.getValue(SAVED_HOME).getString();
        if (saved.isPresent()) {
            final ComponentName home = ComponentName.unflattenFromString(saved.get());
            // A malformed saved string unflattens to null; no preference is set then, but the key
            // is still deleted below.
            if (home != null) {
                devicePolicyManager.addPersistentPreferredActivity(admin, homeFilter(), home);
            }
            // Deleting the key makes isDefaultHomeSaved false and keeps a second restore from
            // adding the same preference again.
            settingsStorage.deleteKey(SAVED_HOME);
        }
    }

    @Override
    public boolean isDefaultHomeSaved() {
        return settingsStorage.getValue(SAVED_HOME).getString().isPresent();
    }

    @Override
    public void setKioskToDefaultHome() {
        // Only a home activity in the agent's own package qualifies; without one the device's home
        // is left as it was.
        final Optional<ComponentName> kiosk = getAgentHome();
        if (kiosk.isPresent()) {
            devicePolicyManager.addPersistentPreferredActivity(admin, homeFilter(), kiosk.get());
        } else {
            LOGGER.warn("the agent has no home activity");
        }
    }

    @Override
    public boolean isDefaultHomePackageNameMatchingMobicontrol() {
        final Optional<ComponentName> home = getDefaultHome();
        return home.isPresent() && home.get().getPackageName().equals(context.getPackageName());
    }

    @Override
    public void startDefaultHomeActivityWithPendingIntent() {
        // NEW_TASK lets the intent start an activity from a non-activity context.
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Request code 0 with an immutable flag; a cancelled PendingIntent is logged and no
            // home is started.
            PendingIntent.getActivity(context, 0, home, PendingIntent.FLAG_IMMUTABLE).send();
        } catch (final PendingIntent.CanceledException e) {
            LOGGER.error("could not start home", e);
        }
    }

    private Optional<ComponentName> getDefaultHome() {
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept CATEGORY_DEFAULT, as a
        // plain home launch would.
        final ResolveInfo info = packageManager.resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return Optional.absent();
        }
        return Optional.of(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    private Optional<ComponentName> getAgentHome() {
        final List<ResolveInfo> homes = packageManager.queryIntentActivities(homeIntent(), 0);
        for (final ResolveInfo info : homes) {
            // If the agent's package has several home activities, the first one listed is taken.
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                return Optional.of(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return Optional.absent();
    }

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    private static IntentFilter homeFilter() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // CATEGORY_DEFAULT is added because implicit activity launches, home included, only match
        // filters that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }
}
