package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import net.quaritor.mobicontrol.appcontrol.BlackListProfile

/**
 * Keeps the soft (manual) blacklist profiles and enforces the enabled ones.
 */
interface ManualBlacklistProcessor {
    val restrictionType: String

    fun apply()

    fun wipe()

    fun rollback()

    fun applyProfile(profile: BlackListProfile)

    fun removeProfile(profileName: String)

    fun getProfile(name: String): BlackListProfile

    fun isPackageBlocked(profileName: String, packageName: String): Boolean

    fun isPackageBlocked(compName: String): Boolean
}
