/*
 * Content library item that passes every field except the last two to ContentInfoItem and changes
 * only how the size on storage is reported. When the item is served to an external client, it
 * reports the size given at construction. Otherwise it keeps the base class's own calculation.
 */
package net.quaritor.mobicontrol.contentlibrary

import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem

@Suppress("LongParameterList")
class ContentLibraryContentInfoItem(
    id: Long,
    fileId: Int,
    fileVersion: Int,
    fileModDate: Long,
    fileCreateDate: Long,
    vPathToFile: String?,
    friendlyName: String?,
    description: String?,
    versionNo: String?,
    notBefore: Long,
    notAfter: Long,
    contentAttr: Int,
    labels: List<String>?,
    networkType: Int,
    sourceFile: String?,
    fileAttr: Int,
    fileSize: Long,
    userNotes: String?,
    isRead: Boolean,
    isDownloaded: Boolean,
    isOnDemand: Boolean,
    systemPath: String?,
    arriveTime: Long,
    private val isExternalClient: Boolean,
    private val fileSizeOnStorage: Long,
) : ContentInfoItem(
    id,
    fileId,
    fileVersion,
    fileModDate,
    fileCreateDate,
    vPathToFile,
    friendlyName,
    description,
    versionNo,
    notBefore,
    notAfter,
    contentAttr,
    labels,
    networkType,
    sourceFile,
    fileAttr,
    fileSize,
    userNotes,
    isRead,
    isDownloaded,
    isOnDemand,
    systemPath,
    arriveTime
) {

    /**
     * isExternalClient and fileSizeOnStorage are fixed at construction, so each instance always
     * takes the same branch.
     */
    override fun getFileSizeOnStorage(): Long = if (isExternalClient) {
        fileSizeOnStorage
    } else {
        super.getFileSizeOnStorage()
    }
}
