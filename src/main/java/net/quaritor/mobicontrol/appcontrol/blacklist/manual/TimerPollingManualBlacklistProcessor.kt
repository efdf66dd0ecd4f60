/*
 * Keeps the manual blacklist profiles in memory and hands the deduplicated blocked and allowed
 * packages of the active ones to the manager after each change. Message-bus events drive it:
 * startup or a feature apply reloads from storage, an agent wipe clears manager, memory and
 * storage, and a rollback clears only manager and memory. Subclasses choose which stored profiles
 * are managed by overriding the two storage hooks.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import javax.inject.Inject
import javax.inject.Singleton

import net.quaritor.mobicontrol.appcontrol.BlackListProfile
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To

import org.slf4j.LoggerFactory

@Singleton
@Subscriber
open class TimerPollingManualBlacklistProcessor
@Inject
constructor(
    packageManagerHelper: PackageManagerHelper,
    settingsStorage: ManualBlacklistStorage,
    private val manualBlacklistManager: ManualBlacklistManager
) : BaseManualBlacklistProcessor(packageManagerHelper, settingsStorage) {

    @Subscribe(
        To("net.quaritor.mobicontrol.lifecycle.post_startup"),
        To(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    @Synchronized override fun apply() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START)
        // Clearing first makes a reload replace the in-memory list rather than add to it; if
        // storage has no profiles, the manager is not called at all.
        blackListProfiles.clear()

        val managedProfileList = getManagedProfileFromStorage()
        if (managedProfileList.isEmpty()) {
            LOGGER.warn(">>> Empty list - nothing to apply!")
        } else {
            blackListProfiles.addAll(managedProfileList)
            manualBlacklistManager.applyBlacklistSettings(allBlockedPackages, allAllowedPackages)
        }

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END)
    }

    @Subscribe(To("net.quaritor.mobicontrol.agentWipe"))
    @Synchronized override fun wipe() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START)

        // Empty sets go to the manager before memory and storage are cleared.
        manualBlacklistManager.applyBlacklistSettings(setOf(), setOf())

        blackListProfiles.clear()
        resetManagedProfilesInStorage()

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END)
    }

    @Subscribe(To(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    @Synchronized override fun rollback() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START)

        // Unlike wipe, storage is left untouched, so the next apply loads the same profiles again.
        manualBlacklistManager.applyBlacklistSettings(setOf(), setOf())

        blackListProfiles.clear()

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END)
    }

    @Synchronized override fun applyProfile(profile: BlackListProfile) {
        LOGGER.info("$LOGGER_PACKAGE_NAME_FORMATTER_START {}", profile.toString())

        // Removing by name first means a profile with an existing name replaces the old one
        // instead of adding a duplicate.
        removeProfileIfExists(profile.name())
        blackListProfiles.add(profile)
        settingsStorage.storeProfile(profile)

        // The manager always gets the full union over the active profiles, not only this profile's
        // packages.
        manualBlacklistManager.applyBlacklistSettings(allBlockedPackages, allAllowedPackages)
        LOGGER.info(LOGGER_PACKAGE_NAME_FORMATTER_END)
    }

    @Synchronized override fun removeProfile(profileName: String) {
        LOGGER.info("$LOGGER_PACKAGE_NAME_FORMATTER_START {}", profileName)

        removeProfileIfExists(profileName)

        manualBlacklistManager.applyBlacklistSettings(allBlockedPackages, allAllowedPackages)

        LOGGER.info(LOGGER_PACKAGE_NAME_FORMATTER_END)
    }

    override val restrictionType: String
        get() = RESTRICTION_TYPE

    override fun getManagedProfileFromStorage(): List<BlackListProfile> = settingsStorage.getProfiles()

    override fun resetManagedProfilesInStorage() {
        // Null is passed as the filter here, whereas the forced subclass passes its force-polling
        // filter.
        settingsStorage.resetProfiles(null)
    }

    // toSet removes duplicates across profiles: if one profile lists packages a and b and another
    // lists a, the result is {a, b}.
    private val allAllowedPackages: Collection<String>
        get() = activeBlackListProfiles.flatMap { it.allowedComponents }.toSet()

    val allBlockedPackages: Collection<String>
        get() = activeBlackListProfiles.flatMap { it.blockedComponents }.toSet()

    companion object {
        private val LOGGER = LoggerFactory.getLogger(TimerPollingManualBlacklistProcessor::class.java)

        private const val LOGGER_PACKAGE_NAME_FORMATTER_START = "Begin"
        private const val LOGGER_PACKAGE_NAME_FORMATTER_END = "End"

        private const val RESTRICTION_TYPE = "soft"
    }
}
