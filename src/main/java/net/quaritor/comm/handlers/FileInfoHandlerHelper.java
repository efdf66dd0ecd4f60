/*
 * Answers a server's file-info message about a local file. The message is either a request to
 * report on the file or an order to apply the server's attributes and modification time to it.
 * handle splits on isForRead. Reports go through getFileInfo, which runs flag-driven steps in a
 * fixed order on the same message: folder creation, the receive-temp-file check, refilling the
 * file info, the send copy, free space, then file creation and deletion. Writes go through
 * setFileInfo, after which the message's info is set again from the file name. Info stored for
 * temp files lives in SettingsStorage, so handleWfdForRecv and hasTempFileChanged share that
 * stored state, keyed by temp file name.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.Constants;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.ServerFlag;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInfoHandlerHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileInfoHandlerHelper.class);

    private final SettingsStorage storage;
    private final FreeSpaceChecker freeSpaceChecker;
    private final FileCreator fileCreator;
    private final Environment environment;

    @Inject
    public FileInfoHandlerHelper(SettingsStorage storage, FreeSpaceChecker freeSpaceChecker, FileCreator fileCreator, Environment environment) {
        this.storage = storage;
        this.freeSpaceChecker = freeSpaceChecker;
        this.fileCreator = fileCreator;
        this.environment = environment;
    }

    /**
     * The full file name itself goes to mkdirs, so with FLAG_CREATE_FOLDER the path is created as
     * a directory along with any missing parents; the result is ignored.
     */
    private static void createFolderIfRequested(CommFileInfoMsg msg) {
        String fullFileName = msg.getFullFileName();
        if (msg.hasFlag(ServerFlag.FLAG_CREATE_FOLDER)) {
            File file = new File(fullFileName);
            file.mkdirs();
        }
    }

    /**
     * For writes the info is applied first and only then set on the message again, so the reply
     * reflects the state after setFileInfo ran.
     */
    public void handle(CommFileInfoMsg msg) throws IOException {
        String fullFileName = msg.getFullFileName();
        if (msg.isForRead()) {
            getFileInfo(msg);
        } else {
            setFileInfo(msg);
            msg.setFileInfo(fullFileName);
        }
    }

    private static void deleteFile(String fullFileName) {
        File file = new File(fullFileName);
        // A failed delete, including one on a file that is not there, is only logged, and the
        // caller goes on with its remaining steps.
        boolean deleted = file.delete();
        if (!deleted) {
            LOGGER.warn("deleteFile failed file[{}]", fullFileName);
        }
    }

    private static void createANewFile(String fullFileName) throws IOException {
        File file = new File(fullFileName);
        File parentFolder = file.getParentFile();
        // File.mkdirs returns false both when the folder already exists and when creation fails,
        // so this log alone does not mean the folder is missing.
        boolean mkdirs = parentFolder.mkdirs();
        if (!mkdirs) {
            LOGGER.error("Folder [{}] was not created", parentFolder.getAbsolutePath());
        }
        // createNewFile returns false and leaves the file as it is when it already exists.
        boolean newFile = file.createNewFile();
        if (!newFile) {
            LOGGER.error("empty file [{}] was not created", fullFileName);
        }
    }

    /**
     * Checks the receive temp file against the server's file info and sets the
     * FLAGS_FILE_MODIFIED / FLAGS_IS_TEMP_FILE flags of the message accordingly.
     */
    private void handleWfdForRecv(CommFileInfoMsg msg) {
        String fullFileName = msg.getFullFileName();
        String tempFileName = FileUtils.getReceiveTempFile(fullFileName);

        // The temp-file flag is cleared up front and is set again below only when an unchanged
        // temp file is found.
        msg.removeFlag(ServerFlag.FLAGS_IS_TEMP_FILE);

        FileInfo serverFileInfo = msg.getFileInfo();

        // There are two cases. If a receive temp file exists, it is reused when unchanged.
        // Otherwise the target file itself is compared with the server's size and modification
        // time.
        FileInfo savedFileInfo = FileInfo.getFileInfo(tempFileName, storage);
        if (savedFileInfo.isFileExists()) {
            boolean tempFileChanged = hasTempFileChanged(serverFileInfo, tempFileName);
            if (!tempFileChanged) {
                msg.addFlag(ServerFlag.FLAGS_IS_TEMP_FILE);
                long fileLength = savedFileInfo.getFileSize();
                if ((fileLength > MessageHandlerBase.SYNC_FILE_BLOCK_SIZE && fileLength % MessageHandlerBase.SYNC_FILE_BLOCK_SIZE != 0)) {
                    LOGGER.warn("a bug in file FileInfo message. File size = {}", fileLength);
                }
                // The server's size is replaced by the temp file's length so the transfer
                // continues from there. For example, 16384 bytes with 8192-byte blocks continues
                // at 16384. 10000 bytes is over one block and not a multiple of it, so it logs the
                // warning but is still used.
                serverFileInfo.setFileSize(fileLength);
                msg.removeFlag(ServerFlag.FLAGS_FILE_MODIFIED);
                return;
            }
        } else {
            FileInfo fileInfo = FileInfo.getFileInfo(fullFileName, storage);
            if (fileInfo.isFileExists()) {
                // Equal size and modification time mean the local file already matches, so nothing
                // needs to be received.
                if (fileInfo.getFileSize() == serverFileInfo.getFileSize()
                        && fileInfo.getModificationTime() == serverFileInfo.getModificationTime()) {
                    msg.removeFlag(ServerFlag.FLAGS_FILE_MODIFIED);
                    return;
                }
            }
        }

        // Reached when the temp file changed or nothing matched. The server's info is stored under
        // the temp name, the message's info is cleared, the file is marked modified and any old
        // temp file is deleted.
        serverFileInfo.writeToSettings(storage, tempFileName);
        serverFileInfo.clear();
        msg.addFlag(ServerFlag.FLAGS_FILE_MODIFIED);
        deleteFile(tempFileName);
    }

    /**
     * The steps run in order on one message, so later steps see earlier results. FLAGS_GET_WFD
     * replaces whatever handleWfdForRecv set, and with both create and delete flags the new file
     * is deleted again.
     */
    private void getFileInfo(CommFileInfoMsg msg) throws IOException {
        createFolderIfRequested(msg);
        String fullFileName = msg.getFullFileName();
        FileInfo serverFileInfo = msg.getFileInfo();
        if (msg.hasFlag(ServerFlag.FLAGS_WFD_FOR_RECV)) {
            handleWfdForRecv(msg);
        } else {
            // Without the receive check the server-supplied info is cleared, so the reply carries
            // none of it unless FLAGS_GET_WFD refills it.
            serverFileInfo.clear();
        }

        if (msg.hasFlag(ServerFlag.FLAGS_GET_WFD)) {
            msg.setFileInfo(fullFileName);
            serverFileInfo = msg.getFileInfo();
            if (msg.hasFlag(ServerFlag.FLAGS_IS_PACKAGE)) {
                long fileSize = serverFileInfo.getFileSize();
                // For packages the reported size drops by one block when it exceeds a block: 20000
                // becomes 11808, while 8192 or less stays unchanged.
                if (fileSize > MessageHandlerBase.SYNC_FILE_BLOCK_SIZE) {
                    fileSize -= MessageHandlerBase.SYNC_FILE_BLOCK_SIZE;
                }
                serverFileInfo.setFileSize(fileSize);
            }
        }

        if (msg.hasFlag(ServerFlag.FLAGS_COPY_FOR_SEND)) {
            // The send copy sits in the app's temp data folder, under the full file name with
            // TX_TEMP_EXT appended.
            String tempFileName = environment.getAppDataTmpFolder() + fullFileName + Constants.TX_TEMP_EXT;
            // This info describes the temp copy, not the source file.
            FileInfo fileInfo = FileInfo.getFileInfo(tempFileName, storage);
            if (fileInfo.isFileExists()) {
                // An existing copy is kept as it is; only the copy step is skipped.
            } else if (!fileInfo.compare(serverFileInfo)) {
                msg.addFlag(ServerFlag.FLAGS_FILE_MODIFIED);
                // copy file to the temp location, in case of changing
                fileCreator.copyFile(fullFileName, tempFileName);
            } else {
                // Equal info clears the modified flag, and no copy is made.
                msg.removeFlag(ServerFlag.FLAGS_FILE_MODIFIED);
            }
        }

        if (msg.hasFlag(ServerFlag.FLAGS_GET_FREEDISK)) {
            // Free space is read for the nearest existing ancestor directory, because the target
            // and its folders may not exist yet.
            String path = getFirstExistenceParentPath(fullFileName);
            msg.setAvailableSpace(freeSpaceChecker.getStorageFreeByPath(path));
        }

        if (msg.hasFlag(ServerFlag.FLAG_CREATE_FILE)) {
            createANewFile(msg.getFullFileName());
        }

        if (msg.hasFlag(ServerFlag.FLAG_DELETE_FILE)) {
            deleteFile(fullFileName);
        }
    }

    private void setFileInfo(CommFileInfoMsg msg) {
        String fullFileName = msg.getFullFileName();
        File f = new File(fullFileName);
        FileInfo serverFileInfo = msg.getFileInfo();
        int attr = serverFileInfo.getAttributes();
        // Only bit 0x01 is acted on, by marking the file read-only; an attribute value of -1 is
        // skipped. The modification time is written either way.
        if (attr != -1 && (attr & 0x01) != 0) {
            boolean result = f.setReadOnly();
            if (!result) {
                LOGGER.error("don't have permission to mark file with read access [{}] skip.", f);
            }
        }
        FileUtils.writeModificationTime(f, serverFileInfo.getModificationTime(), storage);
    }

    /**
     * Walks up from the file's parent to the first directory that exists. For /a/b/c.txt with only
     * /a present, it checks /a/b and returns /a. It returns null when no ancestor exists or the
     * name has no parent.
     */
    private static String getFirstExistenceParentPath(String fullFileName) {
        File file = new File(fullFileName);
        String path = file.getParent();

        while (path != null) {
            File parent = new File(path);
            if (parent.exists() && parent.isDirectory()) {
                break;
            }
            path = parent.getParent();
        }
        return path;
    }

    private boolean hasTempFileChanged(FileInfo serverFileInfo, String tempFileName) {
        FileInfo contentFileInfo = FileInfo.readFromSettings(storage, tempFileName);
        FileInfo fileFileInfo = FileInfo.getFileInfo(tempFileName, storage);
        // Changed means either the stored info for the temp file differs from the server's, or the
        // temp file is larger than the server's size (for example 9000 bytes against 8192). On a
        // change the server's info becomes the new stored reference.
        boolean changed = !contentFileInfo.compare(serverFileInfo) || serverFileInfo.getFileSize() < fileFileInfo.getFileSize();
        if (changed) {
            serverFileInfo.writeToSettings(storage, tempFileName);
        }
        return changed;
    }
}
