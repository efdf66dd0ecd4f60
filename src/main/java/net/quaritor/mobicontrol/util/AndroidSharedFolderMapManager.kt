package net.quaritor.mobicontrol.util

import net.quaritor.mobicontrol.pendingaction.PendingActionType

/**
 * An interface for handling Android data and obb folder path.
 */
interface AndroidSharedFolderMapManager {

    /**
     * Returns the hashMap which contains absolute and relative paths to the Android data and obb folders on the device.
     *
     * @return the hashMap with folder paths and the corresponding PendingActionType values
     */
    fun getMap(): Map<String, PendingActionType>?
}
