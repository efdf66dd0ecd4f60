/*
 * Exposes the admin-mode authentication settings as typed properties. Each getter reads
 * SettingsStorage anew, falling back to a default when the value is absent, and each setter writes
 * straight back, so nothing is cached. Keys are split across three sections: Admin holds the mode
 * flag, Auth holds passwords and policy limits, and AuthPersist holds failed-attempt counters and
 * the lock deadline. wipe clears the password, mode flag, policy keys and the whole AuthPersist
 * section together.
 */
package net.quaritor.mobicontrol.admin

import javax.inject.Inject
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.settings.StorageValue

class AdminModeStorage @Inject constructor(private val settingsStorage: SettingsStorage) {

    /**
     * This is the ProfileSessionFailedPasswordAttempts counter, kept apart from the total counter
     * below. Both read as 0 when never set.
     */
    var adminFailedPasswordAttempts: Int
        get() = settingsStorage.getValue(ADMIN_PASSWORD_ATTEMPTS).integer.or(0)
        set(numAttempts) { settingsStorage.setValue(ADMIN_PASSWORD_ATTEMPTS, StorageValue.fromInt(numAttempts)) }

    var persistentFailedPasswordAttempts: Int
        get() = settingsStorage.getValue(PERSISTENT_ADMIN_PASSWORD_ATTEMPTS).integer.or(0)
        set(numAttempts) { settingsStorage.setValue(PERSISTENT_ADMIN_PASSWORD_ATTEMPTS, StorageValue.fromInt(numAttempts)) }

    /**
     * Reads 0 when unset. The setter stores whatever Long it is given, with no range check.
     */
    var lockedUntil: Long
        get() = settingsStorage.getValue(LOCKED_UNTIL).long.or(0L)
        set(value) { settingsStorage.setValue(LOCKED_UNTIL, StorageValue.fromLong(value)) }

    /**
     * Falls back to NO_ADMIN_PASSWORD_SET when absent, so callers can compare against that
     * constant to detect the unset case.
     */
    val adminPassword: String
        get() = settingsStorage.getValue(AUTH_ADMIN_PASSWORD).string.or(NO_ADMIN_PASSWORD_SET)

    val dynamicAdminPassword: String
        get() = settingsStorage.getValue(AUTH_DYNAMIC_ADMIN_PASSWORD).string.or("")

    var dynamicAdminPasswordUsed: Boolean
        get() = settingsStorage.getValue(AUTH_DYNAMIC_ADMIN_PASSWORD_USED).boolean.or(false)
        set(flagUsed) { settingsStorage.setValue(AUTH_DYNAMIC_ADMIN_PASSWORD_USED, StorageValue.fromBoolean(flagUsed)) }

    var isInAdminMode: Boolean
        get() = settingsStorage.getValue(AUTH_ADMIN_MODE_FLAG).boolean.or(false)
        set(value) { settingsStorage.setValue(AUTH_ADMIN_MODE_FLAG, StorageValue.fromBoolean(value)) }

    /**
     * Falls back to 5 attempts when the key is unset.
     */
    val maxFailedAdminPasswordAttempts: Int
        get() = settingsStorage.getValue(MAX_ATTEMPTS).integer.or(DEFAULT_MAX_FAILED_PASSWORD_ATTEMPTS)

    /**
     * Falls back to 1 minute when the key is unset.
     */
    val lockoutTimeMinutes: Long
        get() = settingsStorage.getValue(LOCKOUT_TIME_MINUTES).long.or(DEFAULT_LOCKOUT_TIME)

    val isFailedPasswordAttemptRestrictionEnabled: Boolean
        get() {
            // Only a stored value of exactly 1 enables the restriction. A value of 0 or 2, or an
            // absent key, all yield false.
            val integer = settingsStorage.getValue(ADMIN_PASSWORD_RESTRICTION).integer.or(0)
            return integer == 1
        }

    /**
     * Deleting the AuthPersist section clears both failed-attempt counters and lockedUntil at
     * once. The dynamic password and its used flag in the Auth section are left in place.
     */
    fun wipe() {
        settingsStorage.deleteKey(AUTH_ADMIN_PASSWORD)
        settingsStorage.deleteKey(AUTH_ADMIN_MODE_FLAG)
        settingsStorage.deleteSection(AUTH_PERSIST_SECTION)
        settingsStorage.deleteKey(LOCKOUT_TIME_MINUTES)
        settingsStorage.deleteKey(MAX_ATTEMPTS)
        settingsStorage.deleteKey(ADMIN_PASSWORD_RESTRICTION)
    }

    companion object {
        private const val ADMIN_SECTION = "Admin"
        private const val AUTH_PERSIST_SECTION = "AuthPersist"
        private const val DEFAULT_LOCKOUT_TIME = 1L
        private const val DEFAULT_MAX_FAILED_PASSWORD_ATTEMPTS = 5
        const val NO_ADMIN_PASSWORD_SET = ""
        private val ADMIN_PASSWORD_ATTEMPTS = getStorageKey(AUTH_PERSIST_SECTION, "ProfileSessionFailedPasswordAttempts")
        private val PERSISTENT_ADMIN_PASSWORD_ATTEMPTS = getStorageKey(AUTH_PERSIST_SECTION, "TotalFailedPasswordAttempts")
        private val LOCKED_UNTIL = getStorageKey(AUTH_PERSIST_SECTION, "LockedUntil")
        private val AUTH_ADMIN_MODE_FLAG = getStorageKey(ADMIN_SECTION, "adminMode")
        private val AUTH_DYNAMIC_ADMIN_PASSWORD_USED = getStorageKey("Auth", "dynamicadminpasswordused")
        @JvmField
        val AUTH_DYNAMIC_ADMIN_PASSWORD = getStorageKey("Auth", "dynamicadminpassword")
        @JvmField
        val AUTH_ADMIN_PASSWORD = getStorageKey("Auth", "adminpassword")
        @JvmField
        val MAX_ATTEMPTS = getStorageKey("Auth", "MaxAdminPasswordAttempts")
        @JvmField
        val LOCKOUT_TIME_MINUTES = getStorageKey("Auth", "AdminLockoutTime")
        @JvmField
        val ADMIN_PASSWORD_RESTRICTION = getStorageKey("Auth", "AdminPasswordRestriction")
        private fun getStorageKey(section: String, key: String): StorageKey = StorageKey.forSectionAndKey(section, key)
    }
}
