/*
 * Gives subclasses keyed access to one settings section: getValue builds a StorageKey from
 * sectionId and the key. The payload properties, sectionSize and clearAll all work on that
 * section.
 */
package net.quaritor.mobicontrol.settings

import net.quaritor.mobicontrol.processor.PayloadIdSource

abstract class BasePayloadStorage(private val sectionId: String, @JvmField protected val storage: SettingsStorage) : PayloadIdSource {

    /**
     * Returns -1 when PayloadTypeId has no integer value.
     */
    override val payloadTypeId: Int
        get() = getValue("PayloadTypeId").integer.or(-1)

    override val payloadId: String?
        get() = getValue("PayloadId").string.orNull()

    fun getValue(key: String): StorageValue = storage.getValue(StorageKey.forSectionAndKey(sectionId, key))

    val sectionSize: Int
        get() = storage.getSection(sectionId).size()

    open fun clearAll() {
        storage.deleteSection(sectionId)
    }
}
