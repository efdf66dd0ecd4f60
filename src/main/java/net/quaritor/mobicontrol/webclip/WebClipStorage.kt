/*
 * Stores web clip settings in two sections. The policy section holds a count plus indexed name,
 * URL and icon entries. The applied-state section holds serialized web clips. getPolicy turns the
 * indexed policy entries into WebClip objects and resolves icon paths through the environment.
 * getAppliedIds and storeAppliedIds read and replace the applied set. storeAppliedIds clears its
 * section before writing, so each call replaces the previous set instead of merging with it.
 */
package net.quaritor.mobicontrol.webclip

import com.google.common.annotations.VisibleForTesting

import java.util.ArrayList

import javax.inject.Inject

import net.quaritor.mobicontrol.environment.Environment
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.settings.StorageValue

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class WebClipStorage @Inject
internal constructor(
    private val settingsStorage: SettingsStorage,
    private val environment: Environment) {

    fun clearPolicy() {
        settingsStorage.deleteSection(SECTION)
    }

    fun clearApplied() {
        settingsStorage.deleteSection(APPLIED_SECTION)
    }

    //never null
    fun getPolicy(): List<WebClip> {
        val webClips = ArrayList<WebClip>()
        // The stored count sets the loop bound, and a missing count yields an empty list. For
        // example, a Count of 3 reads indexes 0, 1 and 2.
        val itemCount = settingsStorage.getValue(KEY_COUNT).getInteger().or(0)
        for (i in 0 until itemCount) {
            val name = settingsStorage.getValue(KEY_NAME.at(i)).getString().orNull()
            val url = settingsStorage.getValue(KEY_URL.at(i)).getString().orNull()
            // An entry with a null or empty name or URL is logged and skipped, while later indexes
            // are still read. So the list can be shorter than Count.
            if (name.isNullOrEmpty() || url.isNullOrEmpty()) {
                LOGGER.error("Skipping webclip {}, storage data is missing or corrupted", i)
            } else {
                // The icon is optional; when it is missing, an empty path is passed to
                // getRealPath.
                val iconPath = settingsStorage.getValue(KEY_ICON.at(i)).getString().or("")
                webClips.add(WebClip(name!!, url!!, environment.getRealPath(iconPath)))
            }
        }
        return webClips
    }

    //never null
    fun getAppliedIds(): Set<WebClip> {
        // Every value in the section is parsed, whatever its key. Values that fromString cannot
        // parse are dropped, and equal clips collapse into one entry of the set.
        return settingsStorage.getSection(APPLIED_SECTION).values()
                .map { WebClip.fromString(it.getString().or("")) }
                .filter { it.isPresent }
                .map { it.get() }
                .toSet()
    }

    fun storeAppliedIds(ids: Set<WebClip>) {
        clearApplied()
        var index = 0
        for (clip in ids) {
            // Indexes start at 0 and follow the set's iteration order.
            settingsStorage.setValue(StorageKey.forSectionKeyIndex(APPLIED_SECTION, "id", index), StorageValue.fromString(clip.serialized()))
            index++
        }
    }

    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(WebClipStorage::class.java)

        @VisibleForTesting
        val SECTION = "Webclips"

        @VisibleForTesting
        val APPLIED_SECTION = "Webclips_State"

        @VisibleForTesting
        val KEY_COUNT: StorageKey = StorageKey.forSectionAndKey(SECTION, "Count")

        @VisibleForTesting
        val KEY_NAME: StorageKey = StorageKey.forSectionAndKey(SECTION, "Name")

        @VisibleForTesting
        val KEY_URL: StorageKey = StorageKey.forSectionAndKey(SECTION, "Url")

        @VisibleForTesting
        val KEY_ICON: StorageKey = StorageKey.forSectionAndKey(SECTION, "Icon")
    }
}
