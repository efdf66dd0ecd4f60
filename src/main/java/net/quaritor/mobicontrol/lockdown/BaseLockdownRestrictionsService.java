/*
 * Builds a blacklist profile named by the LOCKDOWN constant when lockdown starts, and removes it
 * when lockdown stops. startPrevention blocks the configured packages and the other launchers,
 * allows the configured settings components and, optionally, the recents screens. It then opens
 * packages for the lockdown menu items and re-blocks packages dropped from the menu. The profile
 * goes to either the package-disabling service or the subclass's manual blacklist processor, as
 * isSamsungPackageDisabling decides. whitelistedPackages keeps the previous menu's packages
 * between calls and is guarded by this object's monitor.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.common.collect.Sets;
import com.google.inject.name.Named;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the KioskMode restriction. Subclasses provide the manual blacklist processor.
 */
public abstract class BaseLockdownRestrictionsService implements LockdownRestrictionsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseLockdownRestrictionsService.class);

    private static final String LOCKDOWN = "Lockdown";

    /**
     * Recents screens in package/activity form, allowed only when storage reports that recent apps
     * should be enabled.
     */
    private static final Set<String> RECENT_ACTIVITIES = Sets.newHashSet(
            "com.android.systemui/.recents.RecentsActivity",
            "com.android.systemui/.recent.RecentsActivity",
            "com.android.systemui/.recent.RecentAppFxActivity",
            "com.google.android.apps.nexuslauncher/com.android.quickstep.RecentsActivity",
            "com.sec.android.app.launcher/com.android.launcher3.quickstep.RecentsActivity"
    );

    private final ApplicationService applicationService;
    private final SamsungPackageDisablingService samsungPackageDisablingService;
    private final List<String> allowedSettingsComponents;
    private final List<String> blockedPackages;
    /**
     * Packages of the last applied menu. It is changed only while holding this object's lock, and
     * stopPrevention empties it.
     */
    private final Collection<String> whitelistedPackages = new HashSet<>();
    private final LockdownStorage lockdownStorage;

    public BaseLockdownRestrictionsService(@Named("allowed Components") final List<String> allowedSettingsComponents,
                                           @Named("Blocked Packages") final List<String> blockedPackages,
                                           final ApplicationService applicationService,
                                           final SamsungPackageDisablingService samsungPackageDisablingService,
                                           final LockdownStorage lockdownStorage
    ) {

        this.allowedSettingsComponents = allowedSettingsComponents;
        this.blockedPackages = blockedPackages;

        this.applicationService = applicationService;
        this.samsungPackageDisablingService = samsungPackageDisablingService;
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    public synchronized Collection<String> getWhitelistedPackages() {
        // Returns a copy, so callers can't change the shared set or see it change mid-iteration.
        return new HashSet<>(whitelistedPackages);
    }

    final void startPrevention(final LockdownProfile lockdownProfile) {
        final BlackListProfile blackListProfile = BlackListProfile.create(LOCKDOWN);

        for (final String blockedPackage : blockedPackages) {
            blackListProfile.addBlockedComponent(blockedPackage);
        }

        for (final String launcher : this.applicationService.getNonSotiLaunchers()) {
            blackListProfile.addBlockedComponent(launcher);
        }

        for (final String allowedPackage : allowedSettingsComponents) {
            blackListProfile.addAllowedComponent(allowedPackage);
        }

        if (lockdownStorage.shouldEnableRecentApps()) {
            for (final String recentActivity : RECENT_ACTIVITIES) {
                // Skips entries the configured settings list already allowed, so only newly added
                // activities are added and logged.
                if (!blackListProfile.getAllowedComponents().contains(recentActivity)) {
                    blackListProfile.addAllowedComponent(recentActivity);
                    LOGGER.debug("{} was added to allowed components.", recentActivity);
                }
            }
        }

        applyManualBlacklistProfile(lockdownProfile, blackListProfile);
    }

    private void applyManualBlacklistProfile(final LockdownProfile lockdownProfile, final BlackListProfile blackListProfile) {
        // Refreshed before menu processing, so AllowedInRecentsChecker matches the same profile's
        // menu that is being applied.
        AllowedInRecentsChecker.refreshItems(lockdownProfile);
        removeBlacklistsForMenuItems(lockdownProfile, blackListProfile);

        if (isSamsungPackageDisabling()) {
            // On the package-disabling path, the browser package is dropped from the allowed set
            // before hand-off.
            blackListProfile.removeAllowedComponent("com.android.chrome");
            samsungPackageDisablingService.applyManualBlacklistProfile(blackListProfile);
        } else {
            // Polling is forced when either soft-lockdown flag is on; otherwise it is explicitly
            // turned off.
            blackListProfile.setForcePolling(lockdownStorage.isAfwSoftLockdownEnabled() || lockdownStorage.isSoftLockdownEnabled());
            getManualBlacklistProcessor().applyProfile(blackListProfile);
        }
    }

    boolean isSamsungPackageDisabling(){
        return samsungPackageDisablingService.isSamsungPackageDisablingEnabled();
    }

    final void stopPrevention() {
        if (isSamsungPackageDisabling()) {
            samsungPackageDisablingService.removeManualBlacklistProfile(LOCKDOWN);
        } else {
            getManualBlacklistProcessor().removeProfile(LOCKDOWN);
        }
        // Emptying the set means a later start has no previous packages to re-block.
        setWhitelistedPackages(Collections.<String>emptySet());
    }

    final synchronized void setWhitelistedPackages(final Collection<String> packageNames) {
        whitelistedPackages.clear();
        whitelistedPackages.addAll(packageNames);
    }

    /**
     * A null profile changes nothing, and the previous whitelist is kept.
     */
    final void removeBlacklistsForMenuItems(final LockdownProfile lockdownProfile, final BlackListProfile blackListProfile) {
        if (lockdownProfile != null) {
            final Collection<String> newWhitelistedPackages = new HashSet<>();
            for (final LockdownMenuItem item : lockdownProfile.getMenuItemsList()) {
                final String uriScheme = item.getUriScheme();
                // Only these four schemes, compared case-insensitively, open a package; other menu
                // items are left blocked.
                if ("launchalways".equalsIgnoreCase(uriScheme)
                        || "launchalwayswithrecents".equalsIgnoreCase(uriScheme)
                        || "launch".equalsIgnoreCase(uriScheme)
                        || "launchwithrecents".equalsIgnoreCase(uriScheme)) {

                    // The whitelist records getPackageName, while the profile allow/unblock below
                    // uses getSchemeSpecificPart from the same item.
                    newWhitelistedPackages.add(item.getPackageName());

                    final String packageName = item.getSchemeSpecificPart();
                    blackListProfile.addAllowedComponent(packageName);
                    blackListProfile.removeBlockedComponent(packageName);
                }
            }
            // Diffing and replacing under one lock keeps getWhitelistedPackages from returning the
            // half-updated set.
            synchronized (this) {
                addBlacklistsForRemovedMenuItems(blackListProfile, newWhitelistedPackages);
                setWhitelistedPackages(newWhitelistedPackages);
            }
            enableNewWhitelistedPackages(newWhitelistedPackages);
        }
    }

    /**
     * This mutates whitelistedPackages, so it must be followed by setWhitelistedPackages. For
     * example, previous {A, B} and new {B, C} leave {A}, and A is blocked and disallowed.
     */
    final synchronized void addBlacklistsForRemovedMenuItems(final BlackListProfile blackListProfile, final Collection<String> newWhitelistedPackages) {
        whitelistedPackages.removeAll(newWhitelistedPackages);
        for (final String whitelistedPackage : whitelistedPackages) {
            blackListProfile.addBlockedComponent(whitelistedPackage);
            blackListProfile.removeAllowedComponent(whitelistedPackage);
        }
    }

    /**
     * Used whenever package disabling is off, both to apply and to remove the profile.
     */
    protected abstract ManualBlacklistProcessor getManualBlacklistProcessor();

    /**
     * Called with the new menu packages after the whitelist is replaced. By default it only logs.
     */
    protected void enableNewWhitelistedPackages(final Collection<String> newWhitelistedPackages) {
        LOGGER.debug("Do nothing unless running on a platform signed 5.0+ device");
    }
}
