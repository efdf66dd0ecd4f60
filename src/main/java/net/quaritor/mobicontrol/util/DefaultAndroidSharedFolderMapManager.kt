/*
 * Maps the data and obb folders under external storage to the pending-action type that grants
 * access to each folder. Every folder is keyed in two spellings, so a lookup matches a path
 * whether or not it starts with the root slash.
 */
package net.quaritor.mobicontrol.util

import com.google.inject.Inject
import java.io.File
import net.quaritor.mobicontrol.environment.DirectoryPathRetriever
import net.quaritor.mobicontrol.pendingaction.PendingActionType

class DefaultAndroidSharedFolderMapManager @Inject
constructor(private val directoryPathRetriever: DirectoryPathRetriever) : AndroidSharedFolderMapManager {
    // For example, a storage root of /storage/emulated/0 gives the keys
    // "/storage/emulated/0/Android/data" and "storage/emulated/0/Android/data".
    override fun getMap(): Map<String, PendingActionType>? =
        mapOf(
            getAbsolutePath(ANDROID_DATA_PATH) to PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT,
            getAbsolutePath(ANDROID_OBB_PATH) to PendingActionType.ANDROID_OBB_FOLDER_PERMISSION_GRANT,
            getRelativePath(ANDROID_DATA_PATH) to PendingActionType.ANDROID_DATA_FOLDER_PERMISSION_GRANT,
            getRelativePath(ANDROID_OBB_PATH) to PendingActionType.ANDROID_OBB_FOLDER_PERMISSION_GRANT
        )

    private fun getAbsolutePath(filePath: String) = File(
            directoryPathRetriever.getExternalStorageDirectory(),
            filePath
        ).absolutePath

    // substring(1) removes the first character of the absolute path, which is its leading "/".
    private fun getRelativePath(filePath: String) = File(
            directoryPathRetriever.getExternalStorageDirectory(),
            filePath
        ).absolutePath.substring(1)

    companion object {
        private const val ANDROID_DATA_PATH = "Android/data"
        private const val ANDROID_OBB_PATH = "Android/obb"
    }
}
