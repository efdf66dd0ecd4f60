/*
 * Decides whether an app component should be blocked, using two concurrent sets: blocked entries
 * and allowed entries. A component counts as blocked only when all four conditions hold: checking
 * is enabled, it matches no allowed entry, its package or short flattened name is a blocked entry,
 * and its package differs from the one returned by the package helper, ignoring case. The setters
 * replace a set's contents under the object lock. Turning checking off empties the blocked set but
 * keeps the allowed one. A nested helper suppresses repeated debug lines by remembering the last
 * component and states it logged.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManualBlacklistChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistChecker.class);

    private final Collection<String> blockedApplications = new CopyOnWriteArraySet<>();
    private final Collection<String> allowedActivities = new CopyOnWriteArraySet<>();
    /**
     * Checking starts disabled, so isBlocked returns false for everything until setEnabled(true)
     * is called.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(false);

    private final PackageManagerHelper packageManagerHelper;

    private final ManualBlacklistCheckerLogHelper loggingHelper;

    @Inject
    public ManualBlacklistChecker(PackageManagerHelper packageManagerHelper, ManualBlacklistCheckerLogHelper logHelper) {
        this.packageManagerHelper = packageManagerHelper;
        this.loggingHelper = logHelper;
    }

    /**
     * Disabling clears the blocked set, and re-enabling does not restore it. setBlacklist must be
     * called again after setEnabled(true).
     */
    public synchronized void setEnabled(boolean isEnabled) {
        enabled.set(isEnabled);
        if (!isEnabled) {
            LOGGER.debug("BlackListChecker disabled, blockedApplications list cleared");
            blockedApplications.clear();
        }
    }

    public synchronized boolean isEmpty() {
        return blockedApplications.isEmpty();
    }

    public synchronized boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Matches any of four forms of the component against the allowed set: package, full flattened
     * name, short flattened name or class name. A package entry therefore allows every component
     * of that package. This method does not check enabled.
     */
    public boolean isAllowed(final ComponentName componentName) {
        return allowedActivities.contains(componentName.getPackageName())
                || allowedActivities.contains(componentName.flattenToString())
                || allowedActivities.contains(componentName.flattenToShortString())
                || allowedActivities.contains(componentName.getClassName());
    }

    /**
     * isBlocked takes no lock. It reads the flag through the synchronized isEnabled and the sets
     * through their own concurrent access.
     */
    public boolean isBlocked(final ComponentName componentName) {
        if (!isEnabled()) {
            return false;
        }

        boolean result = false;
        boolean isFound;
        // The allowed check runs before the blocked check, so a package listed in both sets is
        // never blocked.
        boolean allowSettings = isAllowed(componentName);
        loggingHelper.logAllowedSettings(componentName, allowSettings);
        if (!allowSettings) {
            final String activityName = componentName.flattenToShortString();
            // Only the package name and the short flattened name are compared against blocked
            // entries. A blocked entry written as a class name or a full flattened name never
            // matches.
            isFound = (blockedApplications.contains(componentName.getPackageName()) || blockedApplications.contains(activityName));
            // A match on the helper's own package leaves result false and logs an error instead,
            // so that package can never be blocked.
            if (isFound && isMobiControlComponent(componentName)) {
                // way around blocking MC, never allow this
                loggingHelper.logMobiControlCanNotBeBlocked(componentName);
            } else {
                result = isFound;
            }
            // Only positive results are logged, so logBlockedState is always called with true
            // here.
            if (result) {
                loggingHelper.logBlockedState(componentName, activityName, result);
            }
        }

        return result;
    }

    /**
     * Replaces the whole blacklist. Because the target is a set, duplicate entries collapse to
     * one.
     */
    public synchronized void setBlacklist(Collection<String> packages) {
        blockedApplications.clear();
        blockedApplications.addAll(packages);
    }

    /**
     * Replaces all allowed entries. This set is not cleared when checking is disabled.
     */
    public synchronized void setAllowedLockdownActivities(Collection<String> list) {
        allowedActivities.clear();
        allowedActivities.addAll(list);
    }

    public synchronized boolean isEnabled() {
        return enabled.get();
    }

    private boolean isMobiControlComponent(ComponentName componentName) {
        // check to search if this is a mobicontrol component..
        return packageManagerHelper.getPackageName().equalsIgnoreCase(componentName.getPackageName());
    }

    /**
     * Holds the last logged component and states, shared by all three log methods. A call to any
     * one of them updates prevComponentName, which can suppress or allow the next line from
     * another method.
     */
    public static class ManualBlacklistCheckerLogHelper {

        static final String ALLOWED_LOG = "component: {} is allowed settings component: {}";
        static final String BLOCKED_LOG = "component:{} activity: {} blocked: {}";
        static final String MOBI_CANT_BE_BLOCKED_LOG = "Received request to block {}, but this is never allowed. "
                + "Blocking MobiControl components can cause rare but serious problems. "
                + "Instead open a feature request to change the behavior of the component you want to block.";
        private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistCheckerLogHelper.class);
        private ComponentName prevComponentName = new ComponentName("", "");
        private String prevActivityName = "";
        private boolean prevAllowSettingsState = false;
        private boolean prevActivityBlockedState = false;

        @Inject
        ManualBlacklistCheckerLogHelper() {
        }

        void logAllowedSettings(ComponentName componentName, boolean allowSettings) {
            // Repeats are skipped only when both the component and the allowed state match the
            // previous call. For example, checking the same component twice with false logs once,
            // but if it becomes allowed it logs again.
            if (componentName.equals(prevComponentName) && prevAllowSettingsState == allowSettings) {
                return;
            }

            LOGGER.debug(ALLOWED_LOG, componentName, allowSettings);
            prevComponentName = componentName;
            prevAllowSettingsState = allowSettings;
        }

        void logBlockedState(ComponentName componentName, String activityName, boolean result) {
            // The component, the activity name and the result must all equal the last logged
            // values for the line to be skipped.
            if (componentName.equals(prevComponentName) && activityName.equals(prevActivityName) && prevActivityBlockedState == result) {
                return;
            }
            LOGGER.debug(BLOCKED_LOG, componentName, activityName, result);
            prevComponentName = componentName;
            prevActivityName = activityName;
            prevActivityBlockedState = result;
        }

        void logMobiControlCanNotBeBlocked(ComponentName componentName) {
            // Only the component is compared here. Repeated requests to block the same component
            // produce one error, until some other component is logged.
            if (!componentName.equals(prevComponentName)) {
                LOGGER.error(MOBI_CANT_BE_BLOCKED_LOG, componentName);
                prevComponentName = componentName;
            }
        }
    }
}
