/*
 * Relays external-client download requests to the DS and passes the results back. startDownload
 * checks the connection, drops any tracked download, registers the new item with
 * ContentDownloadManager and sends a CommContentInfoMsg request. File blocks and failures arriving
 * later are forwarded to the callback stored by the latest successful startDownload. The class
 * shares one current item, path and callback, so it tracks only one download at a time. It also
 * subscribes to the device-ready bus event so the stored callback learns that the DS is connected
 * again.
 */
package net.quaritor.mobicontrol.contentlibrary

import com.google.gson.JsonObject
import com.google.inject.Inject
import net.quaritor.comm.CommContentInfoMsg
import net.quaritor.comm.CommMessageSender
import net.quaritor.comm.communication.CommunicationManager
import net.quaritor.mobicontrol.InjectorUtils
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Contents download manager, responsible to download the content
 * from the remote server.
 */
@Subscriber
class ContentLibraryDownloader @Inject constructor(
    private val downloadManager: ContentDownloadManager,
    private val commMessageSender: CommMessageSender,
    private val communicationManager: CommunicationManager
) {
    /**
     * Item currently registered with the download manager; stopDownload unregisters it and resets
     * it to null.
     */
    private var contentInfoItem: ContentInfoItem? = null
    /**
     * Set together with callback, so a non-null path implies callback is initialized.
     */
    private var filePath: String? = null
    /**
     * Stays uninitialized until the first startDownload that finds the DS connected; methods other
     * than onFailure check for this first.
     */
    private lateinit var callback: IContentLibraryCallbackPassThrough

    /**
     * API to download the file.
     * @param path virtual path of file
     * @param contentInfoItem content info Item
     * @param callbackPassThrough Call back pass through method
     */
    @Synchronized
    fun startDownload(path: String, contentInfoItem: ContentInfoItem, callbackPassThrough: IContentLibraryCallbackPassThrough) {
        LOGGER.debug("Get request for file download. path: $path")
        // Rejects the request before any field changes, so a download already in progress keeps
        // its path, callback and registered item.
        if (!communicationManager.isConnected) {
            LOGGER.debug("DS not connected")
            val jsonObject = JsonObject()
            // The client receives a JSON object holding the single property ds_not_connected =
            // 100100.
            jsonObject.addProperty(DS_NOT_CONNECTED_ERROR_KEY, DS_NOT_CONNECTED_ERROR_CODE)
            callbackPassThrough.onFailure(contentInfoItem.fileId, jsonObject.toString())
            return
        }
        filePath = path
        callback = callbackPassThrough

        //Only single file download is supported at a time
        stopDownload()

        // Create a request msg.
        this.contentInfoItem = contentInfoItem
        // The item is registered before the request is sent, so it is tracked from the moment the
        // server may answer.
        downloadManager.addDownloadingItem(contentInfoItem, true)
        // A new message instance is taken from the injector for every request and carries only
        // this one item.
        val contentInfoMsg = InjectorUtils.getInjector().getInstance(CommContentInfoMsg::class.java)
        contentInfoMsg.list = listOf(contentInfoItem)
        contentInfoMsg.setRequest()
        // Send the request to the server
        commMessageSender.sendMessage(contentInfoMsg)
    }

    @Throws(ContentLibraryRemoteException::class)
    fun onFileBlockReceived(position: Long, block: ByteArray, length: Int, isLastBlock: Boolean) {
        // Blocks arriving before any successful startDownload are dropped silently, because
        // filePath is still null.
        filePath?.let {
            callback.onFileBlockReceived(it, position, block, length, isLastBlock)
        }
    }

    /**
     * Any ContentLibraryRemoteException thrown by the client is caught and logged, so it does not
     * reach the caller that reports the failure.
     */
    fun onFailure(fileId: Int, message: String) {
        try {
            LOGGER.debug("Download failed fileId: $fileId, error: $message")
            callback.onFailure(fileId, message)
        } catch (e: ContentLibraryRemoteException) {
            LOGGER.error("Exception while sending error to external client", e)
        }
    }

    @Synchronized
    fun stopDownload() {
        // Does nothing when no item is tracked, which makes repeated calls and the call inside
        // startDownload harmless.
        contentInfoItem?.let {
            LOGGER.debug("Download stop fileId: " + it.fileId)
            downloadManager.removeDownloadingItem(it)
            contentInfoItem = null
        }
    }

    @Subscribe(To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    fun onConfigDeviceReady() {
        // Skips the notification until some startDownload has stored a callback.
        if (::callback.isInitialized) {
            try {
                callback.onDsConnected()
            } catch (e: ContentLibraryRemoteException) {
                LOGGER.error("Exception while calling onDsConnected", e)
            }
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(ContentLibraryDownloader::class.java)

        private const val DS_NOT_CONNECTED_ERROR_KEY = "ds_not_connected"
        private const val DS_NOT_CONNECTED_ERROR_CODE = 100100
    }
}
