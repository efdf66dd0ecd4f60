package net.quaritor.mobicontrol.lockdown;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

/**
 * Utility class for checking the recent applications allowed list containing Package names that are allowed in recent apps
 * section and are accessible when MDM lockdown is on.
 */
final class AllowedInRecentsChecker {
    /**
     * One set is shared by every caller. Both methods synchronize on the class, so a lookup never
     * sees a set that is only partly rebuilt.
     */
    private static Set<String> allowedComponents = new HashSet<>();

    private AllowedInRecentsChecker() {}

    /**
     * Check whether the given component is allowed in recent apps or not.
     *
     * @param componentPackageNames The component names to check whether it is allowed or not.
     * @return true if allowed, false otherwise.
     */
    static synchronized boolean isAllowed(final String... componentPackageNames) {
        // Returns true as soon as any one name matches. An empty argument list returns false.
        for (final String componentPackageName : componentPackageNames) {
            if (allowedComponents.contains(componentPackageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Refresh allowed component packages by fetching all the menu items from the {@link LockdownProfile#getMenuItemsList()} method.
     *
     * @param lockdownProfile The Lockdown profile which has the allowed components.
     */
    static synchronized void refreshItems(final LockdownProfile lockdownProfile) {
        // The set is cleared first, so a profile with no recents-enabled items leaves nothing
        // allowed. lockdownProfile must not be null.
        allowedComponents.clear();

        final List<LockdownMenuItem> menuItemsList = lockdownProfile.getMenuItemsList();

        for (final LockdownMenuItem lockdownMenuItem : menuItemsList) {
            final String uriScheme = lockdownMenuItem.getUriScheme();

            // Only the two "withrecents" schemes qualify, compared without regard to case. Plain
            // launch schemes are left out.
            if ("launchalwayswithrecents".equalsIgnoreCase(uriScheme) || "launchwithrecents".equalsIgnoreCase(uriScheme)) {
                allowedComponents.add(lockdownMenuItem.getPackageName());
            }
        }
    }
}
