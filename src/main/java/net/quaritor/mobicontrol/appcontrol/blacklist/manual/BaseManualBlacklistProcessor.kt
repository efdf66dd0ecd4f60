/*
 * Base for manual blacklist processors that keeps profiles both in ManualBlacklistStorage and in
 * an in-memory set. Name-based lookups read from storage. The component-only block check uses just
 * the enabled profiles held in memory. Removal deletes from storage first and then drops any
 * matching in-memory entry. Subclasses supply how managed profiles are loaded from and reset in
 * storage.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import com.google.common.annotations.VisibleForTesting
import javax.inject.Inject
import net.quaritor.mobicontrol.appcontrol.BlackListProfile
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper

/**
 * All the common functionality for different implementations of the Manual Blacklist Processors here.
 *
 */
abstract class BaseManualBlacklistProcessor @Inject constructor(
        protected val packageManagerHelper: PackageManagerHelper,
        @JvmField protected val settingsStorage: ManualBlacklistStorage
) : ManualBlacklistProcessor {

    private val mutableBlackListProfiles = mutableSetOf<BlackListProfile>()
    /**
     * Rebuilt on every access by filtering for isEnabled, so toggling a profile shows up at once.
     */
    protected val activeBlackListProfiles: List<BlackListProfile>
        get() = mutableBlackListProfiles.filter { it.isEnabled }.toList()

    /**
     * Exposes the backing set itself, so callers that add or remove profiles change what the
     * component check sees.
     */
    val blackListProfiles: MutableCollection<BlackListProfile>
        get() = mutableBlackListProfiles

    override fun getProfile(name: String): BlackListProfile {
        return settingsStorage.readProfileByName(name)
    }

    override fun isPackageBlocked(profileName: String, packageName: String): Boolean {
        // Reads from storage rather than the in-memory set, so this ignores whether the profile is
        // enabled.
        val blackListProfile = settingsStorage.readProfileByName(profileName)

        return blackListProfile.blockedComponents.contains(packageName)
    }

    override fun isPackageBlocked(compName: String): Boolean {
        return activeBlackListProfiles.any { it.blockedComponents.contains(compName) }
    }

    /**
     * Remove profile and corresponding data from settings storage.
     *
     * @param profileName name of the profile
     * @return `true` when profile existed and removed
     */
    fun removeProfileIfExists(profileName: String): Boolean {
        // Storage is cleared whether or not the profile is in memory. The return value reflects
        // only the in-memory set.
        settingsStorage.removeByProfileName(profileName)
        val blackListProfileToRemove = findProfileByName(profileName)

        return if (blackListProfileToRemove != null) {
            mutableBlackListProfiles.remove(blackListProfileToRemove)
            true
        } else {
            false
        }
    }

    // for unit testing purposes
    @VisibleForTesting
    fun findProfileByName(profileName: String): BlackListProfile? {
        // Returns the first profile with a matching name, or null if there is none.
        return mutableBlackListProfiles.find { it.name() == profileName }
    }

    protected abstract fun getManagedProfileFromStorage(): List<BlackListProfile>

    protected abstract fun resetManagedProfilesInStorage()
}
