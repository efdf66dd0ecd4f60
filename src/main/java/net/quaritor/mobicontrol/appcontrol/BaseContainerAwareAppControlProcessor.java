/*
 * Applies, reverts and refreshes per-container application blacklists. Settings come from
 * ApplicationControlSettingsStorage, and only containers whose stored list is non-empty and in
 * BLACKLIST mode are used. Each such list goes to the ApplicationBlackListManager policy that
 * ContainerManager looks up for its container. Whitelisted packages from
 * LockdownRestrictionsService are removed from a list before it is applied or removed, and they
 * are also exempt when a newly added package is blocked. Lookup and blocking failures are logged
 * per container, so one bad container doesn't stop the others.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.lockdown.LockdownRestrictionsService;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base container-aware application control processor.
 */
public abstract class BaseContainerAwareAppControlProcessor implements FeatureProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseContainerAwareAppControlProcessor.class);
    private final ApplicationControlSettingsStorage settingsStorage;
    private final ContainerManager containerManager;
    private final AdminModeManager adminModeManager;

    private final LockdownRestrictionsService lockdownRestrictionService;

    @Inject
    BaseContainerAwareAppControlProcessor(final ApplicationControlSettingsStorage settingsStorage,
                                          final LockdownRestrictionsService lockdownRestrictionService,
                                          final ContainerManager containerManager,
                                          final AdminModeManager adminModeManager) {
        this.settingsStorage = settingsStorage;
        this.containerManager = containerManager;
        this.adminModeManager = adminModeManager;
        this.lockdownRestrictionService =lockdownRestrictionService;
    }

    public AdminModeManager getAdminModeManager() {
        return adminModeManager;
    }

    /**
     * Apply settings given either with push or with profile
     *
     * @param sender   caller identificator
     * @param settings push settings
     */
    public void applyWithSettings(final String sender, final KeyValueString settings) {
        // Null settings skip the write, so the call re-applies what storage already holds for
        // every owned container.
        if (settings != null) {
            settingsStorage.writeSettings(settings);
        }
        // The lists are read back from storage after the write instead of taken from the argument,
        // so what is applied is whatever storage now holds.
        applyInternal(sender, readActiveSettings());
    }

    /**
     * @param sender         caller identificator
     * @param owner          container-owner containing settings to be reverted; if null settings will be read from each container
     * @param cleanSemaphore mark if the settings need to be cleared
     */
    public void rollbackWithSettings(final String sender, final Container owner, final boolean cleanSemaphore) {
        final Map<Container, ApplicationList> activeSettings;
        // A null owner means every owned container with an active blacklist.
        if (owner == null) {
            activeSettings = readActiveSettings();
        } else {
            activeSettings = readActiveSettings(owner);
        }
        for (final Map.Entry<Container, ApplicationList> entry : activeSettings.entrySet()) {
            rollbackInternal(sender, activeSettings);

            if (cleanSemaphore) {
                // Cleanup runs after the rollback call, so the list read above is still available
                // for removing the blacklist.
                settingsStorage.cleanupSettings(entry.getValue());
            }
        }

    }

    /**
     * Blocks the package in every container whose blacklist covers it, unless it is whitelisted.
     *
     * @param packageName a package which blocking status is being tested.
     */
    void refreshForPackage(final String packageName) {
        // Only containers that currently hold an active blacklist are scanned.
        final Map<Container, ApplicationList> activeSettings = readActiveSettings();
        for (final Map.Entry<Container, ApplicationList> entry : activeSettings.entrySet()) {
            try {
                for (final String name : entry.getValue().getPackageNames()) {
                    // A stored name matches when its resolved names contain the package, so one
                    // macro-style entry covers each package it expands to. The break stops at the
                    // first match, so the package is blocked at most once per container.
                    if (ApplicationMacroResolver.resolvePackageName(name).contains(packageName)
                            && !lockdownRestrictionService.getWhitelistedPackages().contains(packageName)) {
                        blockNewPackageInternal(packageName,
                                containerManager.lookupContainerPolicy(entry.getKey(), ApplicationBlackListManager.class));
                        break;
                    }
                }
            } catch (final ContainerManagerException e) {
                // A failed lookup skips only this container; the log shows the container's list,
                // not the container itself.
                LOGGER.error("Failed to look-up container policy: {}", entry.getValue(), e);
            }
        }
    }

    /**
     * Blacklist failures are logged, not thrown, so refreshForPackage goes on to the next
     * container.
     */
    private static void blockNewPackageInternal(final String packageName, final ApplicationBlackListManager blm) {
        try {
            blm.blockNewlyAddedBlacklistedApplication(packageName);
        } catch (final ApplicationBlacklistManagerException e) {
            LOGGER.error("Failed to refresh blacklist for package : {}", packageName, e);
        }
    }

    private Map<Container, ApplicationList> readActiveSettings() {
        // Containers without an active blacklist are left out, so an empty map means there is
        // nothing to apply or roll back.
        final List<Container> ownedContainers = containerManager.getOwnedContainers();
        final Map<Container, ApplicationList> activeSettings = new HashMap<>();
        for (final Container ownedContainer : ownedContainers) {
            final Optional<ApplicationList> settings = getBlacklistFromSettings(ownedContainer);
            if (settings.isPresent()) {
                activeSettings.put(ownedContainer, settings.get());
            }
        }
        return activeSettings;
    }

    /**
     * Single-container form used by rollbackWithSettings when an owner is given; the map holds at
     * most that one entry.
     */
    private Map<Container, ApplicationList> readActiveSettings(final Container owner) {
        final Map<Container, ApplicationList> activeBlacklistSettings = new HashMap<>();
        final Optional<ApplicationList> settings = getBlacklistFromSettings(owner);
        if (settings.isPresent()) {
            activeBlacklistSettings.put(owner, settings.get());
        }
        return activeBlacklistSettings;
    }

    private void applyInternal(final String sender, final Map<Container, ApplicationList> installedItems) {
        LOGGER.debug("begin apply {sender: {}}", sender);

        for (final Map.Entry<Container, ApplicationList> entry : installedItems.entrySet()) {
            // The mode is read from storage again per container, on top of the isSameMode check
            // made while reading, and both must say BLACKLIST before the list is applied; the
            // rollback path repeats neither check.
            final Optional<ProgramControlMode> mode = settingsStorage.getMode(entry.getKey());
            if (mode.isPresent() && mode.get() == ProgramControlMode.BLACKLIST) {
                applyBlacklist(entry.getValue());
            }
        }
        LOGGER.debug("end apply");
    }

    private void rollbackInternal(final String sender, final Map<Container, ApplicationList> installedItems) {
        LOGGER.debug("begin rollback {sender: {}}", sender);

        for (final Map.Entry<Container, ApplicationList> entry : installedItems.entrySet()) {
            rollbackBlacklist(entry.getValue());
        }

        LOGGER.debug("end rollback");
    }

    private void applyBlacklist(final ApplicationList applicationList) {
        try {
            final ApplicationBlackListManager blackListManager = containerManager.lookupContainerPolicy(applicationList.getContainer(),
                    ApplicationBlackListManager.class);
            // excludePackages rewrites the list in place and resolves its names, so the policy and
            // the log both see the filtered, resolved list.
            applicationList.excludePackages(lockdownRestrictionService.getWhitelistedPackages());
            blackListManager.applyBlacklist(applicationList);

            LOGGER.info("blacklist applied: {}", applicationList);
        } catch (final ContainerManagerException e) {
            LOGGER.error("Failed to apply blacklist: {}", applicationList, e);
        }
    }

    private void rollbackBlacklist(final ApplicationList applicationList) {
        try {
            final ApplicationBlackListManager blackListManager = containerManager.lookupContainerPolicy(applicationList.getContainer(),
                    ApplicationBlackListManager.class);
            // Filtered the same way as on apply, so whitelisted packages are left out of the
            // removal too.
            applicationList.excludePackages(lockdownRestrictionService.getWhitelistedPackages());
            blackListManager.removeBlacklist(applicationList);
            LOGGER.info("blacklist wiped: {}", applicationList);
        } catch (final ContainerManagerException e) {
            LOGGER.error("Failed to wipe blacklist: {}", applicationList, e);
        }
    }

    private Optional<ApplicationList> getBlacklistFromSettings(final Container container) {
        final ApplicationList settings = settingsStorage.getContainerSettings(container);
        // The storage result is used without a null check, so it must return a list for every
        // container; an empty list counts as no blacklist even in BLACKLIST mode.
        if (settings.isEmpty() || !settings.isSameMode(ProgramControlMode.BLACKLIST)) {
            return Optional.absent();
        }
        return Optional.of(settings);
    }
}
