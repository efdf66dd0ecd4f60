/*
 * Processes file-block messages from the server in both directions. Blocks for content-library
 * items or plain downloads go to AsyncFileStorage, and a storage failure is answered with an empty
 * block with status 5. A status with all bits of 0xca set is instead an upload request. For that,
 * the local file is read in 8192-byte blocks starting at the requested block index, and up to 20
 * blocks are sent per request. Stored blocks are cleared when the connection reports
 * "disconnected" and when an on-demand content download is no longer tracked. Responses that
 * arrive here are ignored.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.Constants;
import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.comm.asyncfile.AsyncFileStorageException;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentlibrary.ContentLibraryUtils;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message handler of file blocks.
 */
@Subscriber
public class FileBlockHandler extends MessageHandlerBase<CommFileBlockMsg> {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileBlockHandler.class);
    /**
     * One shared empty buffer goes into every error reply, so those replies carry no payload.
     */
    private static final SotiDataBuffer EMPTY_BUFFER = new SotiDataBuffer();
    /**
     * Upper limit of blocks sent for one upload request; the last one sent in a full batch goes as
     * a response.
     */
    private static final int UPLOAD_BATCH_BLOCKS = 20;
    /**
     * Milliseconds. A single send taking at least this long cuts the batch short, so the next
     * block ends it.
     */
    private static final int TOO_SLOW_TO_SEND = 1000;

    /**
     * Keys for message-bus data; FILE_ID and FILE_VERSION label the download-interrupted broadcast
     * sent below.
     */
    public static final String FILE_NAME = "fileName";
    public static final String FILE_ID = "fileId";
    public static final String FILE_VERSION = "fileVersion";
    public static final String STATE = "state";
    public static final String TOTAL_SIZE = "total";
    public static final String CURRENT_SIZE = "current";
    public static final String PAYLOAD_DATA_SIZE = "payload";
    public static final String CURRENT_BLOCK = "current_block";
    public static final String BLOCK_SIZE = "block_size";
    public static final String TOTAL_BLOCKS = "total_blocks";

    private final FileSystem fileSystem;
    private final FileCreator fileCreator;
    private final AsyncFileStorage asyncFileStorage;
    private final ContentLibraryStorage contentLibraryStorage;
    private final ContentDownloadManager contentDownloadManager;
    private final Environment environment;
    private final ContentLibraryUtils contentLibraryUtils;

    @Inject
    public FileBlockHandler(final MessageBus messageBus,
                            final FileSystem fileSystem,
                            final FileCreator fileCreator,
                            final AsyncFileStorage asyncFileStorage,
                            final ContentLibraryStorage contentLibraryStorage,
                            final ContentDownloadManager contentDownloadManager,
                            final Environment environment,
                            final ContentLibraryUtils contentLibraryUtils) {
        super(messageBus);
        this.fileSystem = fileSystem;
        this.fileCreator = fileCreator;
        this.asyncFileStorage = asyncFileStorage;
        this.contentLibraryStorage = contentLibraryStorage;
        this.contentDownloadManager = contentDownloadManager;
        this.environment = environment;
        this.contentLibraryUtils = contentLibraryUtils;
    }

    @Override
    public void handle(final CommFileBlockMsg message) throws CommException {
        // Only server-initiated block messages are processed; responses are dropped without any
        // action.
        if (message.isResponse()) {
            return;
        }
        handleInternal(message);
    }

    protected void handleInternal(final CommFileBlockMsg message) throws CommException {
        try {
            if (message.isContentBlockMessage()) {
                contentBlockDownload(message);
            } else if ((message.getStatus() & 0xca) == 0xca) {
                fileBlockInfoMsgUpload(message);
            } else {
                fileBlockDownload(message);
            }
        } catch (IOException ex) {
            // File errors reach callers only as CommException.
            throw new CommException(ex);
        }
    }

    private void contentBlockDownload(final CommFileBlockMsg message) throws IOException {
        int id = message.getFileId();
        int version = message.getFileVersion();
        final ContentInfoItem item = contentLibraryStorage.getItem(id, version);
        // A block for an unknown item is dropped with only a log line; no reply is sent.
        if (item == null) {
            LOGGER.error("Could not find fileId [{}] version [{}]", id, version);
            return;
        }

        // An on-demand item that the download manager no longer tracks counts as canceled.
        if (item.isOnDemand() && isItemCanceled(id, version)) {
            interruptDownload(message, id, version);
            return;
        }

        String fileName = item.getSystemPath();
        // Parent folders and an empty target file are created up front only when the content
        // library is not handled by an external client; their return values are not checked.
        if (!contentLibraryUtils.useExternalClientForContentLibrary()) {
            File file = new File(fileName);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        }
        int status = 0;
        try {
            // The block is redirected to the item's system path before it is stored.
            message.setRealFileName(fileName);
            asyncFileStorage.add(message);
        } catch (AsyncFileStorageException e) {
            LOGGER.error("Failed to save file", e);
            status = 5;
        }

        if (status != 0) {
            sendFileBlockError(message, status);
        }
    }

    private boolean isItemCanceled(final int id, final int version) {
        return !contentDownloadManager.hasDownloadingItem(id, version);
    }

    /**
     * Clears the pending storage, answers the block with status 5, then broadcasts the id and
     * version asynchronously.
     */
    private void interruptDownload(final CommFileBlockMsg message, final int id, final int version) {
        asyncFileStorage.clear();
        sendFileBlockError(message, 5);
        sendInterruptDownloadMsg(id, version);
    }

    private void sendInterruptDownloadMsg(final int id, final int version) {
        MessageData data = new MessageData();
        data.putInt(FILE_ID, id);
        data.putInt(FILE_VERSION, version);
        messageBus.sendMessageAsync(Message.forDestinationAndData("net.quaritor.mobicontrol.file_download_interrupted", data));
    }

    private void sendFileBlockError(final CommFileBlockMsg message, final int status) {
        // The incoming message is reused as the reply, with its payload replaced by the empty
        // buffer and its status overwritten.
        message.setBuffer(EMPTY_BUFFER);
        message.setStatus(status);
        sendResponse(message);
    }

    void fileBlockDownload(final CommFileBlockMsg message) {
        int status = 0;
        try {
            asyncFileStorage.add(message);
        } catch (AsyncFileStorageException e) {
            LOGGER.error("Failed to save file", e);
            status = 5;
        }

        if (status != 0) {
            sendFileBlockError(message, status);
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionChanged(final Message message) {
        // Only the "disconnected" action clears stored blocks; any other connection action is
        // ignored.
        if ("disconnected".equals(message.getAction())) {
            asyncFileStorage.clear();
        }
    }

    void fileBlockInfoMsgUpload(final CommFileBlockMsg message) throws IOException {
        // When flag bit 2 is set, this is a temp-folder copy rather than the real file.
        final String fileName = getFileNameFromMessage(message);

        File sourceFile = new File(fileName);
        // Only on the first block, and only when the upload name differs from the real name
        // (ignoring case), the temp copy is refreshed. Any old copy is deleted, then the real file
        // is copied over it, if the real file exists.
        if (message.getOffset() == 0 && !message.getRealFileName().equalsIgnoreCase(fileName)) {
            final File temp = new File(message.getRealFileName());
            if (temp.exists() && temp.isFile()) {
                if (sourceFile.exists()) {
                    fileSystem.deleteFile(sourceFile);
                }
                fileCreator.copyFile(message.getRealFileName(), fileName);
            }
        }
        // Directories and missing files produce only a log line; the request gets no reply.
        if (sourceFile.isDirectory()) {
            LOGGER.info("Got file upload request for directory, ignore");
        } else if (!sourceFile.exists()) {
            LOGGER.info("File {} does not exist, we cannot upload it", fileName);
        } else {
            uploadFile(fileName, message);
        }
    }

    private void uploadFile(final String fileName, final CommFileBlockMsg message) throws IOException {
        final FileInputStream fileInputStream = new FileInputStream(fileName);
        final SotiDataBuffer buffer = new SotiDataBuffer();
        boolean tempFile = false;

        try {

            int offset = message.getOffset();
            // The offset counts 8192-byte blocks; for example, offset 3 skips 24576 bytes. skip
            // may skip fewer bytes than asked, hence the loop.
            long skipOffset = offset * 8192L;
            while (skipOffset > 0) {
                final long skipBy = fileInputStream.skip(skipOffset);
                skipOffset -= skipBy;
            }

            // the last block of a batch is sent as a response, the ones before as messages
            int batchSize = UPLOAD_BATCH_BLOCKS - 1;
            // With batchSize starting at 19, 19 blocks go out as messages and the 20th as a
            // response. Example: a full batch from offset 0 covers bytes 0 to 163839.
            int status = 0;
            int size;
            do {
                byte[] bytes = new byte[8192];
                try {
                    size = readBuffer(fileInputStream, bytes);
                    // A short read marks the end of the file: status 200, and the file is marked
                    // for deletion if its name has the temp extension. Example: a 20000-byte file
                    // gives blocks of 8192, 8192 and 3616 bytes, and the third has status 200. A
                    // file that is an exact multiple of 8192 bytes ends with an empty block with
                    // status 200.
                    if (size < 8192) {
                        tempFile = isTemporaryFile(fileName);
                        status = 200;
                    }
                } catch (IOException ex) {
                    // A read error sends an empty block with status 5 and ends the loop.
                    size = 0;
                    status = 5;
                }
                buffer.clear();
                buffer.write(bytes, 0, size);
                message.setBuffer(buffer);
                message.setStatus(status);
                // Each block is stamped with its own block index before the index advances.
                message.setOffset(offset);
                offset++;
                final long t1 = System.currentTimeMillis();
                // The block is a plain message while batch slots remain, and a response once
                // batchSize reaches 0. A file that ends mid-batch ends the loop with a block sent
                // as a plain message.
                if (batchSize > 0) {
                    sendMessage(message);
                } else {
                    sendResponse(message);
                }
                final long t2 = System.currentTimeMillis();
                // After a slow send, batchSize is set to 1 and then decremented to 0, so the next
                // block goes as a response and ends the batch. Example: a slow send at batchSize
                // 10 means one more block is sent, then the loop ends.
                if (batchSize > 1) {
                    final long diff = t2 - t1;
                    if (diff >= TOO_SLOW_TO_SEND) {
                        batchSize = 1;
                    }
                }

                batchSize--;
            }
            while (batchSize >= 0 && size == 8192 && status == 0);
        } finally {
            // The stream is always closed. The temp copy is deleted only after its end-of-file
            // block has been read.
            fileInputStream.close();
            if (tempFile) {
                fileSystem.deleteFile(new File(fileName));
            }
        }
    }

    private static boolean isTemporaryFile(String fileName) {
        return fileName.endsWith(Constants.TX_TEMP_EXT);
    }

    private static int readBuffer(final FileInputStream fileInputStream, final byte[] bytes) throws IOException {
        final int size = fileInputStream.read(bytes);
        // End of stream (-1) is mapped to 0, so the caller treats it as a short, final block.
        return size < 0 ? 0 : size;
    }

    private String getFileNameFromMessage(final CommFileBlockMsg message) {
        String fileName = message.getRealFileName();
        final int flags = message.getFlags();
        // For flag bit 2, the path becomes the app-data temp folder plus the real name plus the
        // temp extension.
        if ((flags & 2) != 0) {
            final StringBuilder tmp = new StringBuilder();
            tmp.append(environment.getAppDataTmpFolder());
            tmp.append(fileName);
            tmp.append(Constants.TX_TEMP_EXT);
            fileName = tmp.toString();
        }
        LOGGER.info("fileName={}", fileName);
        return fileName;
    }
}
