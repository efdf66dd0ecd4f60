/*
 * Answers a server query about a directory. It adds the directory's free space and a listing to
 * the incoming message, then sends that message back as the response when it was a request. handle
 * first makes sure the directory exists, creating it if needed, and measures free space only when
 * that works. It then builds the listing by sub-type: sub-types 5 and 2 describe only the files
 * named in the message, and sub-types 3 and 0 list every entry in the directory.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommException;
import net.quaritor.comm.FileInfo;
import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for a directory listing info request by the Server.
 */
public class DirectoryInfoHandler extends MessageHandlerBase<CommDirectoryInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DirectoryInfoHandler.class);

    private final FreeSpaceChecker freeSpaceChecker;
    private final SettingsStorage settingsStorage;
    private final FileCreator fileCreator;

    @Inject
    public DirectoryInfoHandler(final MessageBus messagebus,
                                final FreeSpaceChecker freeSpaceChecker,
                                final SettingsStorage settingsStorage,
                                final FileCreator fileCreator) {
        super(messagebus);
        this.freeSpaceChecker = freeSpaceChecker;
        this.settingsStorage = settingsStorage;
        this.fileCreator = fileCreator;
    }

    @Override
    public void handle(final CommDirectoryInfo directoryInfo) throws CommException {
        // The path ends with a separator from here on, and this one string is used for the
        // free-space query, the log line and the FolderInfo path.
        String directoryAbsoluteName = FileUtils.addTrailingPathSeparator(directoryInfo.getAbsoluteDirectoryName());
        // Stays 1 when the directory neither exists nor can be created, so the reply carries 1
        // instead of a measured value.
        long spaceAvailable = 1;

        if (directoryIsNotExistCreateDirectories(directoryAbsoluteName)) {
            spaceAvailable = freeSpaceChecker.getStorageFreeByPath(directoryAbsoluteName);
        }

        directoryInfo.addAvailableSpace(spaceAvailable);

        LOGGER.warn("the free space in {} is: {}", directoryAbsoluteName, spaceAvailable);

        // Any other sub-type is only logged; the message keeps the free space added above and is
        // still answered below.
        switch (directoryInfo.getSubType()) {
            case 5:
            case 2:
                // The file list comes from the request itself, so the reply can describe files
                // that are not in this directory.
                directoryInfo.updateFolder(handleQueryFiles(directoryAbsoluteName, getFileList(directoryInfo)));
                break;

            case 3:
                directoryInfo.updateFolderAndMessageType(getAllFilesAndFoldersInDirectory(directoryAbsoluteName));
                break;

            case 0:
                directoryInfo.updateFolderAndMessageType(getAllFilesAndFoldersInDirectory(directoryAbsoluteName));
                break;

            default:
                LOGGER.error("Branch in message {} is NOT implemented", this);
                break;
        }

        // Notifications get the same processing but no reply.
        if (directoryInfo.isRequest()) {
            sendResponse(directoryInfo);
        }
    }

    private boolean directoryIsNotExistCreateDirectories(final String directoryAbsoluteName) {
        File directory = new File(directoryAbsoluteName);
        // Short-circuit order means createFolder runs only when the path is missing or is not a
        // directory. The last isDirectory check still returns true if createFolder reports false
        // but a directory is now there.
        return directory.exists() && directory.isDirectory() || fileCreator.createFolder(directory) || directory.isDirectory();
    }

    List<FileInfo> getFileList(final CommDirectoryInfo directoryInfo) {
        return directoryInfo.getFileList();
    }

    FolderInfo handleQueryFiles(final String path, final List<FileInfo> fileList) {
        final FolderInfo folderInfo = new FolderInfo(path);
        for (final FileInfo fileInfo : fileList) {
            File file = fileInfo.getFile();
            // Unreadable existing files are skipped. A file that does not exist is still added, so
            // getFileInfo is asked about a missing path.
            if (!file.exists() || file.canRead()) {
                folderInfo.add(FileInfo.getFileInfo(fileInfo.getFileNameAndPath(), settingsStorage));
            }
        }
        return folderInfo;
    }

    private FolderInfo getAllFilesAndFoldersInDirectory(final String path) {
        final FolderInfo folderInfo = new FolderInfo(path);
        File temp = new File(path);
        File[] cmFilesList = null;
        if (temp.exists() && temp.isDirectory()) {
            // listFiles yields null when the path cannot be listed; the null check below covers
            // that case and the not-a-directory case.
            cmFilesList = temp.listFiles();
        }

        if (cmFilesList != null) {
            for (File file : cmFilesList) {
                // Listing only happens when the directory exists, so this test in effect keeps
                // only readable entries.
                if (!temp.exists() || file.canRead()) {
                    folderInfo.add(FileInfo.getFileInfo(file.getAbsolutePath(), settingsStorage));
                }
            }
        }
        return folderInfo;
    }
}
