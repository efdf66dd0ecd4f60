/*
 * Wraps PackageManager lookups for the agent: labels, versions and uids of installed packages,
 * inspection of APK archives, and the packages or activities that resolve for common intents. A
 * missing package becomes a fallback rather than an exception: findPackageInfo yields null, and
 * callers map that to empty text, -1, null or the package name. packagesFor runs an intent query
 * and keeps each package once, in resolution order, for the dialer, launcher and home lists.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link PackageManagerHelper} on Android's PackageManager.
 */
public class AndroidPackageManagerHelper implements PackageManagerHelper {
    private final Context context;
    private final PackageManager packageManager;

    @Inject
    public AndroidPackageManagerHelper(final Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    @Override
    public void startPackageWithName(final String packageName) throws ManagerGenericException {
        // Null when the package is not installed or has no launcher activity.
        final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ManagerGenericException("No launchable activity in " + packageName);
        }
        // NEW_TASK is required because the activity is started from a non-activity context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public String getPackageApplicationLabel(final String packageName) {
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package falls back to its own name as the label.
            return packageName;
        }
    }

    @Override
    public String getPackageVersionName(final String packageName) {
        final PackageInfo info = findPackageInfo(packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @Override
    public long getPackageVersionCode(final String packageName) {
        final PackageInfo info = findPackageInfo(packageName);
        // -1 marks a package that is not installed.
        return info == null ? -1 : info.getLongVersionCode();
    }

    @Override
    public String[] getPackagesForUid(final int uid) {
        final String[] packages = packageManager.getPackagesForUid(uid);
        // PackageManager returns null for an unknown uid; an empty array is returned instead.
        return packages == null ? new String[0] : packages;
    }

    @Override
    public boolean isPackageArchive(final String packageFullPath) {
        // True only when the file parses as an APK; nothing is installed.
        return packageManager.getPackageArchiveInfo(packageFullPath, 0) != null;
    }

    /**
     * Negative when the archive is older than the installed package, 0 when equal, positive when newer or when the
     * package is not installed.
     */
    @Override
    public int compareApkVersionToInstalledVersion(final String packageFullPath) {
        final PackageInfo archive = packageManager.getPackageArchiveInfo(packageFullPath, 0);
        if (archive == null) {
            // An unreadable or non-APK file returns -1.
            return -1;
        }
        final PackageInfo installed = findPackageInfo(archive.packageName);
        // Example: archive code 12 against installed code 10 gives 1, and equal codes give 0; a
        // package that is not installed gives 1, so the archive counts as newer.
        return installed == null ? 1 : Long.compare(archive.getLongVersionCode(), installed.getLongVersionCode());
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getAgentPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getPackageArchivePackageName(final String archiveFilePath) {
        final PackageInfo archive = packageManager.getPackageArchiveInfo(archiveFilePath, 0);
        return archive == null ? null : archive.packageName;
    }

    @Override
    public long getPackageArchiveVersionCode(final String archiveFilePath) {
        final PackageInfo archive = packageManager.getPackageArchiveInfo(archiveFilePath, 0);
        return archive == null ? -1 : archive.getLongVersionCode();
    }

    @Override
    public AppPackageInfo getPackageInfo(final String packageName) {
        final PackageInfo info = findPackageInfo(packageName);
        // versionName may be null and is passed through unchanged.
        return info == null ? null : new AppPackageInfo(info.packageName, info.versionName, info.getLongVersionCode());
    }

    @Override
    public List<Integer> getInstalledApplicationsUidList() {
        final List<Integer> uids = new ArrayList<>();
        for (final ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // Several packages can share a uid, so each uid is added only once, in first-seen
            // order.
            if (!uids.contains(info.uid)) {
                uids.add(info.uid);
            }
        }
        return uids;
    }

    @Override
    public List<String> getDialerApps() {
        // The bare tel: data restricts the match to activities that handle the tel scheme.
        return packagesFor(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:")));
    }

    @Override
    public List<String> getLaunchableApps() {
        return packagesFor(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Override
    public ImmutableCollection<String> getNonSotiLaunchers() {
        final List<String> launchers = packagesFor(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        // The agent's own package is dropped from the home apps before the set is copied, keeping
        // the remaining order.
        launchers.remove(context.getPackageName());
        return ImmutableSet.copyOf(launchers);
    }

    @Override
    public Set<String> getLaunchableActivities(final String packageName) {
        final Set<String> activities = new LinkedHashSet<>();
        // setPackage confines resolution to that package; the set holds activity class names, each
        // once, in resolution order.
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        for (final ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            activities.add(info.activityInfo.name);
        }
        return activities;
    }

    private List<String> packagesFor(final Intent intent) {
        final List<String> packages = new ArrayList<>();
        for (final ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            // A package with several matching activities is listed only once.
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    private PackageInfo findPackageInfo(final String packageName) {
        try {
            // Flags 0 loads only the basic fields used here, with no activities, permissions or
            // signatures.
            return packageManager.getPackageInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
