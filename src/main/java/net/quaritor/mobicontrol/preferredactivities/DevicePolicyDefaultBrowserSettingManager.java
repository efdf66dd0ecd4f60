/*
 * Sets and clears the device's default browser through the device policy service, acting for the
 * agent's admin receiver component. setDefaultBrowser resolves a browsable view activity in the
 * given package through the package manager and pins it for web links. clearDefaultBrowser finds
 * the installed browsers and removes the pins this admin set on their packages. Both rethrow a
 * SecurityException from the policy calls as ManagerGenericException, with the platform's message
 * attached.
 */
package net.quaritor.mobicontrol.preferredactivities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * The default browser is the persistent preferred activity for browsable http and https links, set and cleared
 * through DevicePolicyManager.
 */
public class DevicePolicyDefaultBrowserSettingManager implements DefaultBrowserSettingManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyDefaultBrowserSettingManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final PackageManager packageManager;
    private final ComponentName admin;

    @Inject
    public DevicePolicyDefaultBrowserSettingManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        packageManager = context.getPackageManager();
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public void setDefaultBrowser(final String packageName) throws ManagerGenericException {
        // setPackage limits the query to the named package, so an unknown package, or one with no
        // activity for browsable http links, yields an empty list. When there are several matches,
        // the first one is pinned.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(browserIntent().setPackage(packageName), 0);
        if (activities.isEmpty()) {
            throw new ManagerGenericException(packageName + " has no browser activity");
        }
        final ActivityInfo activity = activities.get(0).activityInfo;
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        try {
            devicePolicyManager.addPersistentPreferredActivity(admin, filter, new ComponentName(activity.packageName, activity.name));
        } catch (final SecurityException e) {
            throw new ManagerGenericException("Cannot set default browser " + packageName + ": " + e.getMessage());
        }
        LOGGER.info("Default browser set to {}", activity.name);
    }

    @Override
    public void clearDefaultBrowser() throws ManagerGenericException {
        // MATCH_ALL asks for every matching activity without platform filtering. The clear call
        // works per package, so it removes all persistent preferred activities this admin set for
        // each browser package, not only the browser filter. A package with several browser
        // activities is cleared once per activity. The first SecurityException ends the loop, and
        // the packages after it are left as they were.
        for (final ResolveInfo info : packageManager.queryIntentActivities(browserIntent(), PackageManager.MATCH_ALL)) {
            try {
                devicePolicyManager.clearPackagePersistentPreferredActivities(admin, info.activityInfo.packageName);
            } catch (final SecurityException e) {
                throw new ManagerGenericException("Cannot clear default browser: " + e.getMessage());
            }
        }
    }

    private static Intent browserIntent() {
        // Only the http scheme and the BROWSABLE category are needed here to find the activities
        // that handle web links.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE);
    }
}
