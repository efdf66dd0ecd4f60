package net.quaritor.mobicontrol.contentlibrary

/**
 * Bridge to the client app; a ContentLibraryRemoteException from onFailure or onDsConnected is
 * logged by the downloader, while one from onFileBlockReceived reaches its caller.
 */
interface IContentLibraryCallbackPassThrough {

    /**
     * onFileBlockReceived call back implementation to pass the file content to the client App.
     *
     * @param path    path of the downloaded file.
     * @param position    offset of the block.
     * @param block     block of file.
     * @param length    length of the content.
     * @param isLastBlock is this the last block
     */
    fun onFileBlockReceived(
        path: String?,
        position: Long,
        block: ByteArray?,
        length: Int,
        isLastBlock: Boolean
    )

    /**
     * onFailure call back implementation to pass the error to the client App.
     *
     * @param fileId    file id of the downloaded file.
     * @param message   message need to send the client App.
     */
    fun onFailure(fileId: Int, message: String?)

    /**
     * onDsConnected call back implementation to notify the client App DS is connected again.
     */
    fun onDsConnected()
}
