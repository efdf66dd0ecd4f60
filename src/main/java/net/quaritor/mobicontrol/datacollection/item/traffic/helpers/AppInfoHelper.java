/*
 * Resolves a uid to the package-name string reported for it, and builds the set of installed uids.
 * getApplicationId first checks for pseudo and system uids. Only then does it ask
 * PackageManagerHelper for the uid's packages, joining them with commas and cutting the result to
 * 120 characters. Uids up to 10000 never reach the package manager; each maps to a fixed name.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

/**
 * Technical helper class for finding out package IDs based on application UID.
 */
public class AppInfoHelper {
    public static final String REMOVED_APPS_PACKAGE = "Removed Application";
    public static final String UNKNOWN_MISCELLANEOUS = "Unknown/miscellaneous";
    public static final String GENERIC_CELLULAR_SUM = "net.quaritor.generic.datacollection";
    /**
     * Uids at or below this bound count as system; uids above it are treated as user apps.
     */
    public static final int MAX_SYSTEM_IDS = 10000;
    static final String GOOGLE_APPS = "com.google.android";

    private static final String SYSTEM_PACKAGE = "system";
    private static final int MAX_DS_APP_ID_LENGTH = 120;
    /**
     * Threshold on the package array length: when a uid has more than one package, its Google
     * packages are collapsed.
     */
    private static final int MORE_THAN_ONE_PACKAGE = 1;

    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public AppInfoHelper(PackageManagerHelper packageManagerHelper) {
        this.packageManagerHelper = packageManagerHelper;
    }

    /**
     * Strings shorter than 120 characters come back whole; longer ones keep only their first 120,
     * which can cut a package name mid-way, e.g. a 150-character join loses its last 30.
     */
    public String getApplicationId(int uid) {
        String allPackagesForUid = getAllPackagesForUid(uid);

        if (allPackagesForUid.length() < MAX_DS_APP_ID_LENGTH) {
            return allPackagesForUid;
        }

        return allPackagesForUid.substring(0, MAX_DS_APP_ID_LENGTH);
    }

    public Set<Integer> getInstalledAppsUidsForCurrentUser() {
        Set<Integer> uids = new HashSet<>(100);

        uids.addAll(packageManagerHelper.getInstalledApplicationsUidList());
        // Uid 0 is added whether or not the package manager lists it, so it is always in the
        // returned set; the set merges duplicates.
        uids.add(0); // adds a system uid

        return uids;
    }

    /**
     * Example: uid 1000 returns "system" at once; uid -5, a negative not listed in
     * getSpecialPackageName, also maps to "system".
     */
    private String getAllPackagesForUid(int uid) {
        Optional<String> specialPackageName = getSpecialPackageName(uid);
        if (specialPackageName.isPresent()) {
            return specialPackageName.get();
        }

        Set<String> set = new HashSet<>();
        String[] packangesList = getPackageNamesForUid(uid);

        // isUserAppUid is true for every uid that gets this far, since uids at or below 10000
        // returned earlier; a null package array therefore always marks the uid as removed.
        if (packangesList == null && isUserAppUid(uid)) {
            set.add(REMOVED_APPS_PACKAGE);
        }

        if (packangesList != null) {
            addPackagesToList(set, packangesList);
        }

        // An empty, non-null package array leaves the set empty and falls back to the unknown
        // name.
        if (set.isEmpty()) {
            set.add(UNKNOWN_MISCELLANEOUS);
        }
        // HashSet iteration order is not defined, so several packages may be joined in any order.
        return Joiner.on(",").join(set);
    }

    protected String[] getPackageNamesForUid(int uid) {
        return packageManagerHelper.getPackagesForUid(uid);
    }

    /**
     * With two or more packages, each one that starts with com.google.android collapses into that
     * prefix: [com.google.android.gms, com.example.x] gives {com.google.android, com.example.x}; a
     * lone Google package is kept in full.
     */
    private static void addPackagesToList(Set<String> set, String[] packangesList) {
        for (String packangeName : packangesList) {
            if (packangeName.startsWith(GOOGLE_APPS)) {
                if (packangesList.length > MORE_THAN_ONE_PACKAGE) {
                    set.add(GOOGLE_APPS);
                } else {
                    set.add(packangeName);
                }
            } else {
                set.add(packangeName);
            }
        }
    }

    private static Optional<String> getSpecialPackageName(int uid) {
        Optional<String> absentPackage = Optional.absent();

        // pseudo uids: -1 cellular sum, -100 unknown, -4 removed applications
        if (uid == -1) {
            return Optional.of(GENERIC_CELLULAR_SUM);
        } else if (uid == -100) {
            return Optional.of(UNKNOWN_MISCELLANEOUS);
        } else if (uid == -4) {
            return Optional.of(REMOVED_APPS_PACKAGE);
        } else if (uid <= MAX_SYSTEM_IDS) {
            return Optional.of(SYSTEM_PACKAGE);
        }

        return absentPackage;
    }

    private static boolean isUserAppUid(int uid) {
        return uid > MAX_SYSTEM_IDS;
    }
}
