/*
 * Answers installed and upgrade questions from the platform PackageManager. A package counts as
 * installed when its info can be fetched. An upgrade check compares the installed version name
 * with a given one, dot-separated part by part, as numbers.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Whether an application is installed, and whether a version would upgrade it.
 */
public class ApplicationInstallationInfoService {
    private final PackageManager packageManager;

    @Inject
    public ApplicationInstallationInfoService(final Context context) {
        packageManager = context.getPackageManager();
    }

    public boolean isApplicationInstalled(final String packageName) {
        try {
            // Only the lookup's success matters; a missing package throws NameNotFoundException
            // and yields false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the installed version name is lower than the given one, compared part by part ("1.10" > "1.9").
     */
    public boolean isUpgradePackage(final String packageName, final String version) {
        try {
            final PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            // A package with no version name is never an upgrade target; e.g. installed "1.9"
            // against "1.10" compares 9 < 10, so the result is true.
            return info.versionName != null && compareVersions(info.versionName, version) < 0;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static int compareVersions(final String left, final String right) {
        final String[] l = left.split("\\.");
        final String[] r = right.split("\\.");
        // The shorter version is padded with zeros, so "2" and "2.0" compare equal.
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            final int result = Long.compare(part(l, i), part(r, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static long part(final String[] parts, final int index) {
        if (index >= parts.length) {
            return 0;
        }
        // Keeps only the leading digits of a part: "3beta" gives 3, while "rc1" leaves an empty
        // string and so counts as 0.
        final String digits = parts[index].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
