/*
 * Clear-cache manager whose clearing does nothing for any package.
 */
package net.quaritor.mobicontrol.appcontrol

class NoopClearAppCacheManager : ClearAppCacheManager {
    override fun clearAppCache(packageName: String) {}
}
