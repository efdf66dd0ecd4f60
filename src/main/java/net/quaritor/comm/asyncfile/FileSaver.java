/*
 * Reassembles a file that arrives as numbered blocks, using one background thread per transfer.
 * Blocks are either written into a temporary file at offsets derived from the block size, or
 * forwarded to the content-library downloader when the message qualifies for the external client.
 * addFileChunk only queues blocks on the caller's thread; the Writer thread drains the queue in
 * arrival order, posts a progress message on the bus for each block and acknowledges request
 * messages with status 0 or 5. A block with command 200 ends the transfer through finish, which
 * replaces any existing final file and drops the saver from the shared map. The failure error is
 * shared between threads through synchronized accessors.
 */
package net.quaritor.comm.asyncfile;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentlibrary.ContentLibraryDownloader;
import net.quaritor.mobicontrol.contentlibrary.ContentLibraryRemoteException;
import net.quaritor.mobicontrol.contentlibrary.ContentLibraryUtils;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.util.FileRight;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileSaver {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileSaver.class);
    /**
     * Shared by every saver: it replaces the payload of each acknowledgement, so responses carry
     * no file data back.
     */
    private static final SotiDataBuffer EMPTY_BUFFER = new SotiDataBuffer();

    /**
     * Key under which the canonical final path is put in the download-complete message.
     */
    public static final String FILE_PATH = "filePath";

    private final SettingsStorage storage;
    private final MessageBus messageBus;
    private final CommMessageSender commMessageSender;
    private final RandomAccessFileManager randomAccessFileManager;
    /**
     * Unbounded queue: addFileChunk offers blocks and the Writer takes them, so blocks are handled
     * strictly in the order they were added.
     */
    private final BlockingQueue<DataBlock> chunkBuffer;
    /**
     * Always the original temporary name, while fileName may later gain the external storage
     * directory as a prefix.
     */
    private final String key;
    /**
     * Registry of active savers shared with the caller; this saver removes its own entry when the
     * transfer finishes, when the Writer exits and when a chunk is rejected.
     */
    private final Map<String, FileSaver> fileSaverMap;
    private final FileSaverHelper fileSaverHelper;
    private final StringRetriever stringRetriever;
    private final Environment environment;
    private final EventJournal eventJournal;
    private final ContentLibraryDownloader contentLibraryDownloader;
    private final boolean isExternalClient;
    private final int fileId;

    /**
     * Left null in external-client mode, where no local file is written.
     */
    private File file;
    private String fileName;
    private Thread saverThread;

    /**
     * Written by the Writer thread and read by addFileChunk on other threads, so it is accessed
     * only through the synchronized getter and setter.
     */
    private Throwable failedError;

    /**
     * Every field is assigned before initializeSaverThread, because the Writer thread can read
     * them as soon as it starts.
     */
    FileSaver(final StringRetriever stringRetriever,
              final Environment environment,
              final SettingsStorage storage,
              final EventJournal eventJournal,
              final MessageBus messageBus,
              final CommMessageSender commMessageSender,
              final FileSaverHelper fileSaverHelper,
              final RandomAccessFileManager randomAccessFileManager,
              final Map<String, FileSaver> fileSaverMap,
              final CommFileBlockMsg msg,
              final ContentLibraryDownloader contentLibraryDownloader,
              final ContentLibraryUtils contentLibraryUtils) {
        final String tmpFileName = msg.getTmpFileName();
        this.storage = storage;
        this.fileName = tmpFileName;
        this.messageBus = messageBus;
        this.key = tmpFileName;
        this.commMessageSender = commMessageSender;
        this.randomAccessFileManager = randomAccessFileManager;
        this.fileSaverMap = fileSaverMap;
        this.fileId = msg.getFileId();
        this.fileSaverHelper = fileSaverHelper;
        this.contentLibraryDownloader = contentLibraryDownloader;
        this.chunkBuffer = new LinkedBlockingQueue<>();
        this.stringRetriever = stringRetriever;
        this.environment = environment;
        this.eventJournal = eventJournal;
        // External mode applies only when the message is a content block message and the content
        // library is set to use the external client.
        this.isExternalClient = isExternalClient(msg, contentLibraryUtils);
        initializeSaverThread();
    }

    /**
     * In internal mode this resolves the target file and creates its parent folder first. A bare
     * name with no parent is placed under the external storage directory, or the transfer is
     * marked failed if that storage is not mounted. In external mode the thread starts with file
     * left null.
     */
    private void initializeSaverThread() {
        if (!isExternalClient) {
            // Create the parent folder of the file.
            // If the file name has no parent folder, the file goes to the root of the external storage when it is mounted.
            fileSaverHelper.createParentFolder(fileName);
            if (new File(fileName).getParent() == null) {
                // check if sdcard is mounted
                if (!environment.isExternalStorageMounted()) {
                    // SdcardNotWritable
                    final String logMsg = this.stringRetriever.getSystemString(SystemString.LOG_EVENT_DOWNLOAD_FAILED_SDCARD_WARNING);
                    eventJournal.warningEvent(logMsg);
                    file = new File(fileName);
                    setFailedError(new IOException(logMsg));
                    // The file is set, but no saver thread is started; the error is recorded so added blocks fail.
                    return;
                }
                fileName = environment.getExternalStorageDirectory() + fileName;
            }

            file = new File(fileName);
        }

        // Daemon thread, so a pending transfer does not keep the process alive; naming it after
        // the resolved file name identifies the transfer in thread dumps.
        saverThread = new Thread(new Writer());
        saverThread.setDaemon(true);
        saverThread.setName("File saver - " + fileName);
        saverThread.start();
    }

    /**
     * Never blocks, since offering to an unbounded LinkedBlockingQueue always succeeds. Once an
     * error has been recorded, every further chunk is rejected instead of being queued.
     */
    public void addFileChunk(CommFileBlockMsg msg) throws AsyncFileStorageException {
        Throwable error = getFailedError();
        if (error != null) {
            fileSaverMap.remove(fileName);
            // Code 5 is the same status the Writer puts in responses when a failure has been
            // recorded.
            throw new AsyncFileStorageException(error, 5);
        }

        chunkBuffer.offer(new DataBlock(msg));
    }

    synchronized Throwable getFailedError() {
        return failedError;
    }

    private synchronized void setFailedError(Throwable throwable) {
        failedError = throwable;
    }

    /**
     * saverThread is null when construction stopped early because storage was not mounted. An
     * interrupt either ends the loop at its next check or makes take() throw, which goes through
     * the error path and closes the file.
     */
    public void interrupt() {
        if (saverThread != null) {
            saverThread.interrupt();
        }
    }

    private final class Writer implements Runnable {
        /**
         * Fixed by the first block with a positive payload; until then it stays 0 and is retried
         * on each block, so a shorter final block does not change it.
         */
        private int blockSize;

        @Override
        public void run() {
            // Starts each run with no error recorded.
            setFailedError(null);
            DataBlock dataBlock = null;

            boolean completed = false;
            int blocksReceived = 0;

            try {
                // Stops on interrupt or after the final block has been handled.
                while (!Thread.currentThread().isInterrupted() && !completed) {
                    dataBlock = chunkBuffer.take();

                    // Only blocks carrying data are counted; the count is used just for the debug
                    // log.
                    if (dataBlock.getSize() > 0) {
                        blocksReceived++;
                    }

                    if (isExternalClient) {
                        completed = sendToExternalClient(dataBlock, blocksReceived);
                    } else {
                        completed = handleInternally(dataBlock, blocksReceived);
                    }

                    // The progress notification is posted before the acknowledgement, so bus
                    // listeners see the block before the sender gets its response.
                    sendNotificationBeforeSendingResponse(completed, dataBlock);

                    responseIfNecessary(dataBlock.getMessage());
                }
            } catch (Exception exception) {
                // Recording the error makes the acknowledgement below carry status 5 and makes
                // later addFileChunk calls fail.
                setFailedError(exception);
                handleErrorForExternalClient(exception);
                LOGGER.error("Exception while writing to file", exception);
                // dataBlock is still null if the first take() was interrupted, in which case there
                // is nothing to acknowledge.
                if (dataBlock != null) {
                    responseIfNecessary(dataBlock.getMessage());
                }
            } finally {
                // Releases the local file on success and on failure alike; external mode never
                // opened one.
                if (!isExternalClient) {
                    try {
                        randomAccessFileManager.close(file.getAbsolutePath());
                    } catch (IOException e) {
                        LOGGER.error("Exception while closing file", e);
                    }
                }
            }
            // Reached after both normal completion and a caught exception, so the map entry does
            // not outlive the thread.
            fileSaverMap.remove(key);
        }

        /**
         * Returns true only for the final block (command 200). That block's file offset is the
         * index of the last block, hence the +1 for the expected count: an offset of 9 means 10
         * blocks.
         */
        private boolean handleInternally(DataBlock dataBlock, int blocksReceived)
                throws IOException {
            randomAccessFileManager.createRandomAccessFile(file.getAbsolutePath());
            if (dataBlock.getSize() > 0) {
                writeBlock(dataBlock);
            }

            if (dataBlock.getCmd() == 200) {
                int blocksExpected = dataBlock.getFileOffset() + 1;
                LOGGER.debug("Got final block, blocks received: {}, blocks expected: {}",
                        blocksReceived, blocksExpected);

                // Syncing and closing before finish means the data is on storage and the handle is
                // released before the rename.
                randomAccessFileManager.sync(file.getAbsolutePath());
                randomAccessFileManager.close(file.getAbsolutePath());

                finish(dataBlock.getFinalFileName(), fileName, storage, file);

                return true;
            }
            return false;
        }

        /**
         * Passes the absolute byte offset and a flag telling whether this is the final block.
         * finish is then called with file possibly null, which it only touches in internal mode.
         */
        private boolean sendToExternalClient(DataBlock dataBlock, int blocksReceived)
                throws ContentLibraryRemoteException {
            if (dataBlock.getSize() > 0) {
                contentLibraryDownloader.onFileBlockReceived(getFileOffset(dataBlock),
                        dataBlock.getData(), dataBlock.getSize(), dataBlock.getCmd() == 200);
            }

            if (dataBlock.getCmd() == 200) {
                int blocksExpected = dataBlock.getFileOffset() + 1;
                LOGGER.debug("Got final block, blocks received: {}, blocks expected: {}",
                        blocksReceived, blocksExpected);

                finish(dataBlock.getFinalFileName(), fileName, storage, file);
                return true;
            }

            return false;
        }

        private void handleErrorForExternalClient(Exception exception) {
            if (isExternalClient) {
                String errorMessage = exception.getMessage();
                if (errorMessage == null) {
                    errorMessage = "Download terminated unexpectedly";
                }
                // A null exception message is replaced with a default text before the downloader
                // is told.
                contentLibraryDownloader.onFailure(fileId, errorMessage);
            }
        }

        private void sendNotificationBeforeSendingResponse(boolean isFlush, DataBlock dataBlock) {
            final Message message = createContentBlockNotificationMessage(dataBlock, isFlush);
            messageBus.sendMessageAsync(message);
        }

        /**
         * With a 4096-byte block size, current block 2 and 10 total blocks, current is 3 × 4096 =
         * 12288 and total is 4096 × 10 = 40960, both computed in long arithmetic. state is 1 only
         * for the final block.
         */
        private Message createContentBlockNotificationMessage(DataBlock dataBlock, boolean isFlush) {
            final MessageData messageData = new MessageData();
            final CommFileBlockMsg fileBlockMessage = dataBlock.getMessage();

            final int blockSize = getBlockSize(dataBlock);
            final int currentBlock = fileBlockMessage.getCurrentBlock();
            final long totalBlocks = fileBlockMessage.getTotalBlocks();
            final long payloadSizeInBytes = dataBlock.getSize();
            final int fileVersion = fileBlockMessage.getFileVersion();

            messageData.putLong("current", (currentBlock + 1) * (long) blockSize);
            messageData.putLong("current_block", currentBlock);
            messageData.putLong("total_blocks", totalBlocks);
            messageData.putLong("total", blockSize * totalBlocks);
            messageData.putInt("block_size", blockSize);
            messageData.putLong("payload", payloadSizeInBytes);
            messageData.putInt("fileId", fileBlockMessage.getFileId());
            messageData.putInt("fileVersion", fileVersion);
            messageData.putInt("state", isFlush ? 1 : 0);
            messageData.putString("fileName", fileBlockMessage.getFileName());

            // Flags an empty first block, which would leave the block size unset.
            if (currentBlock == 0 && payloadSizeInBytes == 0) {
                LOGGER.warn("Received message {{}} with block size == {}", fileBlockMessage, currentBlock);
            }

            return Message.forDestinationAndAction("net.quaritor.mobicontrol.block_transfered",
                    "apply", messageData);
        }

        private void writeBlock(DataBlock block) throws IOException {
            randomAccessFileManager.writeFileBlock(file.getAbsolutePath(), getFileOffset(block), block.getData(), 0, block.getSize());
        }

        private void responseIfNecessary(CommFileBlockMsg fileBlockMsg) {
            if (!fileBlockMsg.isRequest()) {
                return;
            }
            prepareAndSendResponse(fileBlockMsg);
        }

        /**
         * Turns the received request into its own response in place: payload stripped, status 0 if
         * no error has been recorded, otherwise 5.
         */
        private void prepareAndSendResponse(CommFileBlockMsg fileBlockMsg) {
            fileBlockMsg.setResponse();
            final Throwable error = getFailedError();
            fileBlockMsg.setBuffer(EMPTY_BUFFER);
            fileBlockMsg.setStatus(error == null ? 0 : 5);

            commMessageSender.sendMessage(fileBlockMsg);
        }

        private long getFileOffset(DataBlock dataBlock) {
            // Casting to long before multiplying keeps offsets past 2 GiB from overflowing. For
            // example, block size 4096 and file offset 3 give byte 12288.
            return (long) getBlockSize(dataBlock) * dataBlock.getFileOffset();
        }

        private int getBlockSize(DataBlock dataBlock) {
            if (blockSize <= 0) {
                blockSize = dataBlock.getSize();
                LOGGER.debug("Set file transfer block size to {} bytes", blockSize);
            }
            return blockSize;
        }
    }

    /**
     * Called from the Writer before the final acknowledgement, so a failed rename recorded here
     * makes that acknowledgement carry status 5. The settings section is keyed by the temporary
     * name. Permissions are changed only for files under a system path.
     */
    public void finish(String finalFileName, String tmpFileName, SettingsStorage storage, File file) {
        LOGGER.debug("Finalizing package installation {}", finalFileName);
        FileInfo.deleteSection(storage, tmpFileName);
        File finalFile = new File(finalFileName);

        // The result of deleting the old final file is only logged; if it fails, the later rename
        // may fail and get recorded.
        if (finalFile.exists()) {
            boolean isDeleted = fileSaverHelper.deleteFile(finalFile);
            LOGGER.debug("Deleted existing file {}. result = {}", finalFileName, isDeleted);
        }

        if (!isExternalClient) {
            fileSaverHelper.setPermissionIfRequired(file, FileRight.RWU_RWG_RO.getPermission());

            boolean result = fileSaverHelper.renameFile(file.getAbsolutePath(), finalFile);
            LOGGER.debug("*** Called to renameTo {} to {}. result = {}", file, finalFile, result);
            if (!result) {
                setFailedError(new IOException("Could not rename " + file + " to " + finalFile));
            }
        }

        fileSaverMap.remove(tmpFileName);

        if (ToggleRouter.isEnabledStatic(ScriptParser.MC_199183_TOGGLE_ID)) {
            sendPackageFileDownloadCompleteMessage(finalFile);
        }
    }

    private void sendPackageFileDownloadCompleteMessage(final File finalFile) {
        LOGGER.debug("Sending FILE_DOWNLOAD_COMPLETE message: {}", finalFile);
        try {
            final MessageData messageData = new MessageData();
            // getCanonicalPath can throw; in that case the error is logged and no completion
            // message is sent.
            messageData.putString(FILE_PATH, finalFile.getCanonicalPath());
            messageBus.sendMessageAsync(new Message("net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE",
                    null, messageData));
        } catch (IOException e) {
            LOGGER.error("Error getting file path: {}, {}", finalFile, e.getMessage());
        }
    }

    private boolean isExternalClient(CommFileBlockMsg msg, ContentLibraryUtils contentLibraryUtils) {
        return msg.isContentBlockMessage() && contentLibraryUtils.useExternalClientForContentLibrary();
    }
}
