/*
 * Finds an installed agent package by taking a three-segment prefix from this app's own package
 * name and scanning installed packages for a name that contains it. getCurrentPackageBundleId
 * lowercases the package name and trims it with the regex helper. getInstalledAgentBundleId walks
 * the list from PackageInfoHelper and returns the first name that isAgentPackageName accepts, or
 * "" when none does. isAgentInstalled tests that result against "".
 */
package net.quaritor.mobicontrol.discovery;

import com.google.inject.Inject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.appcontrol.PackageInfoHelper;
import net.quaritor.mobicontrol.appcontrol.PackageInfoWrapper;
import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DiscoveryManager.class);

    private static final String SERVICE_TYPE_ANDROID_PLUS = "androidplus";
    private static final String SERVICE_TYPE_ENTERPRISE = "enterprise";

    private final ApplicationInfoAccessor applicationInfoAccessor;
    private final PackageInfoHelper packageInfoHelper;

    @Inject
    public DiscoveryManager(final ApplicationInfoAccessor applicationInfoAccessor, final PackageInfoHelper packageInfoHelper) {
        this.applicationInfoAccessor = applicationInfoAccessor;
        this.packageInfoHelper = packageInfoHelper;
    }

    /**
     * Takes the first three dot-separated word segments, so "net.quaritor.mobicontrol.agent" gives
     * "net.quaritor.mobicontrol". It returns null when there are fewer than three, as in "a.b".
     */
    private static String getFirstPartOfBundleId(final String bundleId) {
        // The pattern is compiled on each call; matches() needs the whole string to fit, and the
        // trailing (.*) absorbs any suffix, so "a.b.c-d" gives "a.b.c" because \w stops at the
        // hyphen.
        final Pattern pattern = Pattern.compile("(([\\w]+\\.){2}([\\w]+))(.*)");
        final Matcher matcher = pattern.matcher(bundleId);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    public boolean isAgentInstalled() {
        // Depends on getInstalledAgentBundleId returning "" rather than null when nothing matches.
        return !"".equals(getInstalledAgentBundleId());
    }

    public String getCurrentPackageBundleId() {
        final String packageName = applicationInfoAccessor.getPackageName();
        // Lowercasing here pairs with the lowercasing in isAgentPackageName, so
        // "Net.Quaritor.MobiControl.Kiosk" still yields the prefix "net.quaritor.mobicontrol" that
        // candidate names are compared against.
        final String bundleId = packageName.toLowerCase();
        return getFirstPartOfBundleId(bundleId);
    }

    public String getInstalledAgentBundleId() {
        final String agentPackageId = getCurrentPackageBundleId();
        LOGGER.debug("Current package Bundle Id {}", agentPackageId);
        // The first accepted name in the helper's list order wins, so when two packages match, the
        // earlier one is returned.
        for (final PackageInfoWrapper packageInfo : packageInfoHelper.getInstalledPackages()) {
            final String packageName = packageInfo.getName();
            if (isAgentPackageName(packageName, agentPackageId)) {
                return packageName;
            }
        }

        return "";
    }

    /**
     * This is a substring match on the prefix. Names containing installer or scanner are rejected,
     * and so are the prefix plus ".androidplus" or ".enterprise", e.g.
     * "net.quaritor.mobicontrol.enterprise".
     */
    private static boolean isAgentPackageName(final String packageName, final String agentPackageId) {
        final String lowercasePackageName = packageName.toLowerCase();
        return lowercasePackageName.contains(agentPackageId)
                && !lowercasePackageName.contains("installer")
                && !lowercasePackageName.contains("scanner")
                && !lowercasePackageName.contains(agentPackageId + "." + SERVICE_TYPE_ANDROID_PLUS)
                && !lowercasePackageName.contains(agentPackageId + "." + SERVICE_TYPE_ENTERPRISE);
    }
}
