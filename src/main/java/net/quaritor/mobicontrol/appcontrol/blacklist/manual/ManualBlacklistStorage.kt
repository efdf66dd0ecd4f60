/*
 * Declares the contract for storing manual app-blocking profiles, their per-profile flags and a
 * shared list of blocked activity names, along with a default filter that accepts every profile.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import net.quaritor.mobicontrol.appcontrol.BlackListProfile

/**
 * Default for getProfiles, so calling it without a filter returns all stored profiles.
 */
internal val NOOP: (BlackListProfile) -> Boolean = { true }

/*
* Store blacklist properties in settingsStorage service file in PollBlacklist_{profileName} and PollWhitelist_{profileName} sections.
 */
interface ManualBlacklistStorage {

    fun storeProfile(profile: BlackListProfile)

    fun addAllowedActivity(profileName: String, activityName: String)

    fun getProfiles(filterBlacklist: (BlackListProfile) -> Boolean = NOOP): List<BlackListProfile>

    /**
     * In DefaultManualBlacklistStorage, passing null applies no filter and removes every stored
     * profile.
     */
    fun resetProfiles(filterBlacklist: ((BlackListProfile) -> Boolean)?)

    fun readProfileByName(profileName: String): BlackListProfile

    fun removeByProfileName(profileName: String)

    fun isForcePolling(profile: String): Boolean

    fun isSamsungPackageDisabling(profile: String): Boolean

    fun removeBlockedApplication(profile: String, packageName: String)

    fun storeBlockedActivities(blockedList: Collection<String>)

    fun removeBlockedActivities(unblockedList: Collection<String>)

    fun readBlockedActivities() : Collection<String>

    fun isEnabled(profile: String) : Boolean

}
