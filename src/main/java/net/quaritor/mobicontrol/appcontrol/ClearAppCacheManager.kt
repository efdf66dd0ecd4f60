package net.quaritor.mobicontrol.appcontrol

/**
 * Clears an application's cache.
 */
interface ClearAppCacheManager {
    fun clearAppCache(packageName: String)
}
