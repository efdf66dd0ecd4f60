/*
 * Handles manual blacklist commands by keeping blocked and allowed packages in two profiles: a
 * default one and one for packages on the never-block list, each applied through its own
 * processor. Each command fetches both profiles, edits them and then applies both, so the two stay
 * in step. New blocked packages are routed by membership in the never-block set read at
 * construction. After the post-startup event, blocked packages are re-sorted between the profiles
 * in case that set no longer matches where they were stored.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.common.collect.ImmutableSet;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.NeverBlockListManager;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class ManualBlacklistCommandHandler {
    static final String NAME_FOR_DEFAULT = "manualblacklist";

    private static final Logger LOGGER = LoggerFactory.getLogger(ManualBlacklistCommandHandler.class);

    private final ManualBlacklistProcessor defaultManualBlacklistProcessor;
    private final ImmutableSet<String> neverHardBlockList;

    /**
     * The subclass supplies the never-block processor and profile through the two abstract methods
     * at the end of the class.
     */
    ManualBlacklistCommandHandler(final ManualBlacklistProcessor defaultManualBlacklistProcessor,
                                  final NeverBlockListManager neverBlockListManager) {
        this.defaultManualBlacklistProcessor = defaultManualBlacklistProcessor;
        // Read once here; every later routing decision in this class uses this set.
        neverHardBlockList = neverBlockListManager.getNeverBlockList();
    }

    /**
     * Resets Application Black List. Affects both profiles: default profile and NBL profile
     */
    public void resetBlacklist() {
        // Both processors are wiped before turning off, so the disabled flag is then applied to
        // the profiles as they are after wiping.
        defaultManualBlacklistProcessor.wipe();
        getNeverBlockListManualBlacklistProcessor().wipe();
        turnOffApplicationBlacklist();
    }

    public void logBlacklistedPackages() {
        final BlackListProfile defaultProfile = getDefaultProfile();
        final BlackListProfile nblBlackListProfile = getNeverBlockListProfile();
        // The never-block processor's restriction type serves only as the label for its profile in
        // the log line.
        final String nblCommandName = getNeverBlockListManualBlacklistProcessor().getRestrictionType();
        LOGGER.info("blacklisted packages(default): {} | blacklisted packages({}): {} | allowed packages(default): {} | allowed packages({}): {}",
                StringUtils.joinAppendLast(defaultProfile.getBlockedComponents(), ","),
                nblCommandName,
                StringUtils.joinAppendLast(nblBlackListProfile.getBlockedComponents(), ","),
                StringUtils.joinAppendLast(defaultProfile.getAllowedComponents(), ","),
                nblCommandName,
                StringUtils.joinAppendLast(nblBlackListProfile.getAllowedComponents(), ",")
        );
    }

    public void turnOnApplicationBlacklist() {
        // The default profile is applied first, then the never-block one; turning off below keeps
        // the same order.
        setEnabledAndApplyBlacklistProfile(defaultManualBlacklistProcessor, getDefaultProfile(), true);
        setEnabledAndApplyBlacklistProfile(getNeverBlockListManualBlacklistProcessor(), getNeverBlockListProfile(), true);
        LOGGER.debug("Application Black List turned On");
    }

    public void turnOffApplicationBlacklist() {
        setEnabledAndApplyBlacklistProfile(defaultManualBlacklistProcessor, getDefaultProfile(), false);
        setEnabledAndApplyBlacklistProfile(getNeverBlockListManualBlacklistProcessor(), getNeverBlockListProfile(), false);
        LOGGER.debug("Application Black List turned Off");
    }


    public void addBlacklistedPackages(final String[] packageNames) {
        LOGGER.debug("Adding to the Black list packageNames: packageNames.length[{}]", packageNames.length);
        final BlackListProfile defaultProfile = getDefaultProfile();
        final BlackListProfile nblProfile = getNeverBlockListProfile();

        for (final String packageName : packageNames) {
            // A package is routed to exactly one profile: for example, with the set holding only
            // "a", adding {"a", "b"} puts "a" in the never-block profile and "b" in the default
            // one.
            if (neverHardBlockList.contains(packageName)) {
                nblProfile.addBlockedComponent(packageName);
            } else {
                defaultProfile.addBlockedComponent(packageName);
            }
        }
        // Both profiles are applied even when the array touched only one of them, or was empty.
        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(nblProfile);
    }

    public void removeBlacklistedPackages(final String[] packageNames) {
        LOGGER.debug("Removing from the Black list packages: packageNames.length[{}]", packageNames.length);
        final BlackListProfile defaultProfile = getDefaultProfile();
        final BlackListProfile nblProfile = getNeverBlockListProfile();
        // Removal ignores the never-block set and clears the name from both profiles, so it works
        // whichever profile holds it.
        for (final String packageName : packageNames) {
            nblProfile.removeBlockedComponent(packageName);
            defaultProfile.removeBlockedComponent(packageName);
        }
        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(nblProfile);
    }

    public void addAllowedActivity(final String[] values) {
        final BlackListProfile defaultProfile = getDefaultProfile();
        final BlackListProfile nblProfile = getNeverBlockListProfile();
        // Allowed components are not routed; each value goes into both profiles regardless of the
        // never-block set.
        for (final String value : values) {
            nblProfile.addAllowedComponent(value);
            defaultProfile.addAllowedComponent(value);
        }
        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(nblProfile);
    }

    public void removeAllowedActivity(final String[] values) {
        final BlackListProfile defaultProfile = getDefaultProfile();
        final BlackListProfile nblProfile = getNeverBlockListProfile();

        for (final String value : values) {
            nblProfile.removeAllowedComponent(value);
            defaultProfile.removeAllowedComponent(value);
        }
        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(nblProfile);
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onLifecyclePostStartup() {
        checkNeverBlockListAndReApplyManualBlacklist();
    }

    /**
     * Checks if one of the blocked packages moved to or from NBL and moves it to the proper profile.
     */
    void checkNeverBlockListAndReApplyManualBlacklist() {
        LOGGER.debug("start");
        final BlackListProfile defaultProfile = getDefaultProfile();
        final BlackListProfile nblProfile = getNeverBlockListProfile();

        // Iterates a snapshot, so the removals inside the loop never touch the collection being
        // walked.
        for (final String component : ImmutableSet.copyOf(defaultProfile.getBlockedComponents())) {
            if (neverHardBlockList.contains(component)) {
                LOGGER.debug("component<{}> is newly added to NBL. Must use never-block-list manual blacklist", component);
                defaultProfile.removeBlockedComponent(component);
                nblProfile.addBlockedComponent(component);
            }
        }
        // Runs after the first loop, but a component moved there is in the set, so this loop
        // leaves it in place; only names no longer listed, for example one dropped from the list,
        // move back to the default profile.
        for (final String component : ImmutableSet.copyOf(nblProfile.getBlockedComponents())) {
            if (!neverHardBlockList.contains(component)) {
                LOGGER.debug("component<{}> is no longer in NBL. Must use default manual blacklist", component);
                nblProfile.removeBlockedComponent(component);
                defaultProfile.addBlockedComponent(component);
            }
        }

        defaultManualBlacklistProcessor.applyProfile(defaultProfile);
        getNeverBlockListManualBlacklistProcessor().applyProfile(nblProfile);
    }

    BlackListProfile getDefaultProfile() {
        // The default profile is always looked up under NAME_FOR_DEFAULT.
        return defaultManualBlacklistProcessor.getProfile(NAME_FOR_DEFAULT);
    }

    static void setEnabledAndApplyBlacklistProfile(ManualBlacklistProcessor manualBlacklistProcessor,
                                                   BlackListProfile blackListProfile, boolean enabled) {
        // The flag is set before applying so the processor receives the profile with its new
        // enabled state.
        blackListProfile.setEnabled(enabled);
        manualBlacklistProcessor.applyProfile(blackListProfile);
    }

    abstract ManualBlacklistProcessor getNeverBlockListManualBlacklistProcessor();

    abstract BlackListProfile getNeverBlockListProfile();
}
