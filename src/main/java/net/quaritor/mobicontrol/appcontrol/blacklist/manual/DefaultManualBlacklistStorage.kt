/*
 * Persists manual app-blocking profiles in SettingsStorage, using one blacklist section and one
 * whitelist section per profile, plus a profile-independent section of blocked activity names.
 * Writes go through storeProfile, which deletes both profile sections before rewriting every
 * blocked entry, allowed entry and flag, so a stored profile keeps no entries dropped from the
 * object. Reads list every section whose key starts with the shared prefix, rebuild a profile from
 * each blacklist section, and pair it with the whitelist section for the same profile name. Single
 * flags can also be read straight by key without loading the whole profile.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import com.google.common.annotations.VisibleForTesting
import com.google.inject.Inject
import net.quaritor.mobicontrol.appcontrol.BlackListProfile
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.SettingsStorageSection
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.settings.StorageValue

class DefaultManualBlacklistStorage @Inject
constructor(private val storage: SettingsStorage) : ManualBlacklistStorage {

    companion object {
        @VisibleForTesting
        const val SECTION_NAME_BLACKLIST = "PollBlacklist"
        @VisibleForTesting
        const val SECTION_NAME_WHITELIST = "PollWhitelist"

        /**
         * Common prefix of both the blacklist and whitelist section names, so one prefix query
         * returns the sections of every profile.
         */
        const val SECTION_NAME_ALL = "Poll"
        @VisibleForTesting
        const val FORCE_POLLING = "ForcePolling"
        private const val SAMSUNG_PACKAGE_DISABLING = "SamsungSoftBlocking"

        private const val SECTION_NAME_BLOCKED_ACTIVITIES = "BlockedActivityList"
        @VisibleForTesting
        const val SECTION_APP_KEY = "PBL"

        @VisibleForTesting
        const val ENABLED = "enabled"
        @VisibleForTesting
        val ENABLED_KEY: StorageKey = StorageKey.forSectionAndKey(SECTION_NAME_BLACKLIST, ENABLED)
        @VisibleForTesting
        val FORCE_POLLING_KEY: StorageKey = StorageKey.forSectionAndKey(SECTION_NAME_BLACKLIST, FORCE_POLLING)
        private val SAMSUNG_PACKAGE_DISABLING_KEY: StorageKey =
            StorageKey.forSectionAndKey(SECTION_NAME_BLACKLIST, SAMSUNG_PACKAGE_DISABLING)

        /**
         * For example, "com.example/.Main" becomes "PBLcom_example__Main", because each dot and
         * each slash turns into an underscore.
         */
        fun nameToKey(name: String) = SECTION_APP_KEY + name.replace("\\.".toRegex(), "_").replace("/".toRegex(), "_")

        /**
         * An absent value falls back to defaultValue, which is false unless a caller passes
         * another one.
         */
        private fun SettingsStorage.getBooleanValue(key: StorageKey, defaultValue: Boolean = false): Boolean =
            getValue(key).boolean.or(defaultValue)

        /**
         * Matches the whitelist section by its full name, e.g. "PollWhitelist_Work" for profile
         * "Work"; the result is null when no such section is stored.
         */
        private fun getAllowedSection(sections: List<SettingsStorageSection>, profileName: String) =
            sections.find { it.name == "${SECTION_NAME_WHITELIST}_$profileName" }

        /**
         * Flags missing from the section read as false. Only keys with the component prefix become
         * blocked components, while every value of the allowed section, whatever its key, becomes
         * an allowed component.
         */
        private fun readProfile(
                profileName: String,
                blockedSection: SettingsStorageSection,
                allowedSection: SettingsStorageSection?
        ): BlackListProfile {
            val profile = BlackListProfile.create(profileName)
            profile.isEnabled = blockedSection.get(ENABLED).boolean.or(false)
            profile.isForcePolling = blockedSection.get(FORCE_POLLING).boolean.or(false)
            profile.isSamsungPackageDisabling = blockedSection.get(SAMSUNG_PACKAGE_DISABLING).boolean.or(false)

            for (key in blockedSection.keySet().filter { it.startsWith(SECTION_APP_KEY) }) {
                profile.addBlockedComponent(blockedSection.get(key).string.get())
            }

            allowedSection?.values()?.forEach { value ->
                profile.addAllowedComponent(value.string.get())
            }
            return profile
        }
    }

    // Removing both sections first makes this a full replace rather than a merge; entries are then
    // rewritten from the profile, with the three flags written last.
    override fun storeProfile(profile: BlackListProfile) {
        removeByProfileName(profile.name())

        for (packageName in profile.getBlockedComponents()) {
            addBlacklistedPackage(profile.name(), packageName)
        }

        for (activityName in profile.getAllowedComponents()) {
            addAllowedActivity(profile.name(), activityName)
        }

        setForcePolling(profile.name(), profile.isForcePolling)
        setSamsungPackageDisabling(profile.name(), profile.isSamsungPackageDisabling)
        setEnabled(profile.name(), profile.isEnabled)
    }

    override fun addAllowedActivity(profileName: String, activityName: String) {
        storage.setValue(
            StorageKey.forSection(SECTION_NAME_WHITELIST).withSuffix(profileName).withKey(nameToKey(activityName)),
            StorageValue.fromString(activityName)
        )
    }

    @VisibleForTesting
    fun addBlacklistedPackage(profileName: String, packageName: String) {
        storage.setValue(
            StorageKey.forSection(SECTION_NAME_BLACKLIST).withSuffix(profileName).withKey(nameToKey(packageName)),
            StorageValue.fromString(packageName)
        )
    }

    // Loads and parses every stored profile before filtering, so the cost grows with the total
    // number of profiles.
    override fun getProfiles(filterBlacklist: (BlackListProfile) -> Boolean): List<BlackListProfile> =
        getAllProfilesFromStorage().filter(filterBlacklist)

    // A null filter removes every stored profile.
    override fun resetProfiles(filterBlacklist: ((BlackListProfile) -> Boolean)?) {
        val profiles = getAllProfilesFromStorage()
        profiles.filter { filterBlacklist == null || filterBlacklist(it) }
            .forEach { removeByProfileName(it.name()) }
    }

    // Returns the first match, or a new profile built from the name alone when nothing is stored,
    // so callers never get null.
    override fun readProfileByName(profileName: String) = getProfiles { it.name() == profileName }
        .run { if (isEmpty()) BlackListProfile.create(profileName) else get(0) }

    // Deletes the whole blacklist and whitelist sections, including their flags, not just the
    // component entries.
    override fun removeByProfileName(profileName: String) {
        storage.deleteSection(StorageKey.forSection(SECTION_NAME_BLACKLIST).withSuffix(profileName).toKeyString())
        storage.deleteSection(StorageKey.forSection(SECTION_NAME_WHITELIST).withSuffix(profileName).toKeyString())
    }

    // Reads the single flag key instead of building the profile; an unset flag reads as false.
    override fun isForcePolling(profile: String): Boolean {
        val key = FORCE_POLLING_KEY.withSuffix(profile)
        return storage.getBooleanValue(key)
    }

    private fun setForcePolling(profile: String, forcePolling: Boolean): Boolean {
        return storage.setValue(
            FORCE_POLLING_KEY.withSuffix(profile),
            StorageValue.fromBoolean(forcePolling)
        )
    }

    override fun isSamsungPackageDisabling(profile: String): Boolean {
        val key = SAMSUNG_PACKAGE_DISABLING_KEY.withSuffix(profile)
        return storage.getBooleanValue(key)
    }

    private fun setSamsungPackageDisabling(profile: String, isSamsungPackageDisabling: Boolean): Boolean {
        return storage.setValue(
            SAMSUNG_PACKAGE_DISABLING_KEY.withSuffix(profile),
            StorageValue.fromBoolean(isSamsungPackageDisabling)
        )
    }

    // Uses the same nameToKey mapping as addBlacklistedPackage, so the deleted key matches the one
    // that was written.
    override fun removeBlockedApplication(profile: String, packageName: String) {
        storage.deleteKey(StorageKey.forSectionAndKey(SECTION_NAME_BLACKLIST, nameToKey(packageName)).withSuffix(profile))
    }

    // Activity names are used as keys unchanged here, unlike profile entries, which go through
    // nameToKey.
    override fun storeBlockedActivities(blockedList: Collection<String>) {
        for (activityName in blockedList) {
            storage.setValue(
                StorageKey.forSection(SECTION_NAME_BLOCKED_ACTIVITIES).withKey(activityName),
                StorageValue.fromString(activityName)
            )
        }
    }

    override fun removeBlockedActivities(unblockedList: Collection<String>) {
        for (activityName in unblockedList) {
            storage.deleteKey(StorageKey.forSection(SECTION_NAME_BLOCKED_ACTIVITIES).withKey(activityName))
        }
    }

    // Absent and empty values are dropped, and the rest are returned in natural string order.
    override fun readBlockedActivities(): Collection<String> {
        val key = StorageKey.forSection(SECTION_NAME_BLOCKED_ACTIVITIES)
        return storage.getSection(key.toKeyString()).values()
                .mapNotNull { it.string.orNull() }
                .filter { !it.isEmpty() }
                .sorted()
                .toMutableList()
    }

    override fun isEnabled(profile: String): Boolean {
        val key = ENABLED_KEY.withSuffix(profile)
        return storage.getBooleanValue(key)
    }

    @VisibleForTesting
    fun setEnabled(profile: String, enabled: Boolean) =
        storage.setValue(ENABLED_KEY.withSuffix(profile), StorageValue.fromBoolean(enabled))

    // Only sections named with the blacklist prefix define profiles, so a whitelist section with
    // no matching blacklist section is ignored. The profile name is everything after the prefix
    // and one divider character, e.g. "PollBlacklist_Work" gives "Work".
    private fun getAllProfilesFromStorage(): List<BlackListProfile> {
        val sections = storage.getSectionsWithPrefix(StorageKey.forSection(SECTION_NAME_ALL).toKeyString())
        return sections.filter { it.name.startsWith(SECTION_NAME_BLACKLIST) }
            .map { section ->
                // Skip the section name and the divider that precedes the profile name
                val profile = section.name.substring(SECTION_NAME_BLACKLIST.length + 1)
                readProfile(profile, section, getAllowedSection(sections, profile))
            }
    }
}
