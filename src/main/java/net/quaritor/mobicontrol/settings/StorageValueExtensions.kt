package net.quaritor.mobicontrol.settings

/**
 * Deserializes [StorageValue] into an in-memory object.
 */
inline fun <reified T> StorageValue.getStorageValueSerializable(): T? =
    getStorageValueSerializable(T::class.java).orNull()
