/*
 * Implements the agent's file queries and operations on java.io.File. Existence, permission,
 * delete, rename and directory checks go through a FileOps that the injected FileOpsProvider
 * builds for each path, while size, listing and timestamp calls use File directly. getFolderInfo
 * walks a folder into a FolderInfo tree and is the only place that uses SettingsStorage, passing
 * it to FileInfo.getFileInfo for each file.
 */
package net.quaritor.mobicontrol.environment;

import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.comm.FileInfo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileContentUtils;
import net.quaritor.mobicontrol.util.FileOps;
import net.quaritor.mobicontrol.util.FileOpsProvider;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * Default implementation of {@link FileSystem}.
 */
public class DefaultFileSystem implements FileSystem {

    /**
     * Threshold for isBigFile, in whole megabytes of 1024 * 1024 bytes.
     */
    private static final int READ_FILE_SIZE_LIMIT_IN_MB = 2;
    private static final int ONE_KB = 1024;

    private final SettingsStorage settingsStorage;
    private final FileOpsProvider fileOpsProvider;

    @Inject
    public DefaultFileSystem(final SettingsStorage settingsStorage, final FileOpsProvider fileOpsProvider) {
        this.settingsStorage = settingsStorage;
        this.fileOpsProvider = fileOpsProvider;
    }

    @Override
    public byte[] readFile(final String fileName) throws IOException {
        // Reads the whole file into memory. A missing file throws from FileInputStream before the
        // try block, and both streams are closed in finally even when copying fails.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName));
        try {
            IOUtils.copyStream(bis, baos);
        } finally {
            bis.close();
            baos.close();
        }

        return baos.toByteArray();
    }

    @Override
    public void writeToTextFile(final String fileName, final String content) throws IOException {
        IOUtils.writeToFile(content, new File(fileName));
    }

    @Override
    public FileContentUtils.Result fileContentEquals(final File firstFile, final File secondFile) throws IOException {
        return FileContentUtils.fileContentEquals(firstFile, secondFile);
    }

    @Override
    public FileOps getFileOps(final String filePath) {
        return fileOpsProvider.getFileOps(new File(filePath));
    }

    @Override
    public File[] listFiles(final String parentFolderPath, final FilenameFilter filter) {
        return new File(parentFolderPath).listFiles(filter);
    }

    @Override
    public long lastModified(final String path) {
        // java.io.File returns 0 for a missing file here, just as length() does in fileSize.
        return new File(path).lastModified();
    }

    @Override
    public long fileSize(final String path) {
        return new File(path).length();
    }

    @Override
    public void deleteFolder(final File folder) {
        // Deletes depth first so each folder is empty before its own delete; individual delete
        // results are ignored, and a missing folder does nothing.
        if (folder.exists()) {
            final File[] folderFiles = FileUtils.listFiles(folder);

            for (File file : folderFiles) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else {
                    file.delete();
                }
            }

            folder.delete();
        }
    }

    @Override
    public FolderInfo getFolderInfo(final String path, final boolean includeSubFolders) throws IOException {
        FolderInfo folderInfo = new FolderInfo(path);

        final File folder = new File(path);
        // A missing path or a plain file yields a FolderInfo with no entries.
        if (folder.exists() && folder.isDirectory()) {
            final String[] filesList = folder.list();
            // list() can return null on an I/O error even for an existing directory.
            if (filesList != null) {
                String filePath;
                for (String fileName : filesList) {
                    // path must end with a separator because names are appended directly: "/a/"
                    // plus "b" gives "/a/b".
                    filePath = path + fileName;
                    if (FileUtils.isDirectory(filePath)) {
                        // Subfolders get a trailing separator so the recursive call keeps that
                        // rule; without includeSubFolders they are added as empty FolderInfo
                        // entries.
                        folderInfo.add(includeSubFolders
                                ? getFolderInfo(path + FileUtils.addTrailingPathSeparator(fileName), includeSubFolders)
                                : new FolderInfo(path + FileUtils.addTrailingPathSeparator(fileName)));
                    } else {
                        folderInfo.add(FileInfo.getFileInfo(filePath, settingsStorage));
                    }
                }
            }
        }

        return folderInfo;
    }

    @Override
    public boolean isFileExist(String filePath) {
        return getFileOps(filePath).exists();
    }

    @Override
    public boolean isNormalFile(String path) {
        return new File(path).isFile();
    }

    @Override
    public boolean deleteFile(File file) {
        return getFileOps(file.getPath()).delete();
    }

    @Override
    public boolean renameFile(String fileName, File dstFile) {
        return getFileOps(fileName).renameTo(dstFile);
    }

    @Override
    public boolean isFileWritable(String filePath) {
        return getFileOps(filePath).canWrite();
    }

    @Override
    public boolean isReadable(String filePath) {
        return getFileOps(filePath).canRead();
    }

    @Override
    public boolean isBigFile(final String path) {
        // Integer division by 1,048,576: 2,097,152 bytes gives 2 and counts as big, while
        // 2,097,151 gives 1 and does not; a missing file has length 0.
        return (new File(path)).length() / (ONE_KB * ONE_KB) >= READ_FILE_SIZE_LIMIT_IN_MB;
    }

    @Override
    public boolean isDirectory(String filePath) {
        return getFileOps(filePath).isDirectory();
    }

    @Override
    public void setPermission(File path, int perm) {
    }
}
