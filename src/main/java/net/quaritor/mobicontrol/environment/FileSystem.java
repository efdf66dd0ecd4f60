package net.quaritor.mobicontrol.environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import net.quaritor.FolderInfo;
import net.quaritor.mobicontrol.util.FileContentUtils;
import net.quaritor.mobicontrol.util.FileOps;

/**
 * File System Abstraction Service
 */
public interface FileSystem {
    /**
     * Reads file from storage
     *
     * @param fileName name (with full path) of a file to be read
     * @return array of bytes contained in a file
     * @throws IOException when exception occurs
     */
    byte[] readFile(final String fileName) throws IOException;

    /**
     * Write content to file.
     *
     * @param fileName file name with full path
     * @param content  string content of a text file
     * @throws IOException if file cannot be written
     */
    void writeToTextFile(final String fileName, final String content) throws IOException;

    /**
     * compares content of 2 files.
     *
     * @param firstFile  1st file
     * @param secondFile 2nd file
     * @return result of the content comparison
     * @throws IOException if failed to read
     */
    FileContentUtils.Result fileContentEquals(final File firstFile, final File secondFile) throws IOException;

    /**
     * Creates FileOps object.
     *
     * @param filePath file path
     * @return FileOps
     */
    FileOps getFileOps(final String filePath);

    /**
     * Lists files in a specified folder and applies a filename filter.
     *
     * @param parentFolderPath folder where listing should happen
     * @param filter           filename filter
     * @return array of files with names that conform to a filter.
     */
    File[] listFiles(final String parentFolderPath, final FilenameFilter filter);

    /**
     * Gets last modified date of a specified file.
     *
     * @param path file path
     * @return last modified date in milliseconds.
     */
    long lastModified(final String path);

    /**
     * Gets the size of a file.
     *
     * @param path file path
     * @return file size in bytes.
     */
    long fileSize(final String path);

    /**
     * Deletes specified folder.
     *
     * @param folderPath folder path
     */
    void deleteFolder(final File folderPath);

    /**
     * Gets {@linkplain FolderInfo}.
     *
     * @param path                    folder path
     * @param shouldIncludeSubFolders if this flag is set, folder listing will be recursive. Otherwise only 1st children will be listed.
     * @return Folder info (might be incorrect if folder doesn't exist)
     * @throws IOException if any I/O exception occurs.
     */
    FolderInfo getFolderInfo(final String path, final boolean shouldIncludeSubFolders) throws IOException;

    /**
     * Check if a file exists
     *
     * @param filePath file path
     * @return true if the file exists
     */
    boolean isFileExist(final String filePath);

    /**
     * Check if it's a normal file (not a directory)
     *
     * @param path file path
     * @return true if it's a normal file
     */
    boolean isNormalFile(String path);

    /**
     * Deletes a file.
     *
     * @param file file instance to delete
     * @return true if file was deleted.
     */
    boolean deleteFile(final File file);

    /**
     * Renames a file name to <code>dstFile</code>.
     *
     * @param fileName the logical name of the file to be renamed.
     * @param dstFile  the logical name of the destination file.
     * @return true if the renaming was successful.
     */
    boolean renameFile(final String fileName, final File dstFile);

    /**
     * Checks if a file is not locked for writing.
     *
     * @param filePath file path
     * @return true if the file can be modified.
     */
    boolean isFileWritable(final String filePath);

    /**
     * Sets a read permissions for a file.
     *
     * @param file          file to set permissions to.
     * @param permissionVal permission value.
     */
    void setPermission(final File file, final int permissionVal);

    /**
     * Checks if a file is not locked aand can be read.
     *
     * @param filePath file path
     * @return true if the file can be read.
     */
    boolean isReadable(final String filePath);

    /**
     * Determines if file is bigger than specific value.
     *
     * @param filePath file path
     * @return true if the file size reaches the read file size limit.
     */
    boolean isBigFile(final String filePath);

    /**
     * Checks if a file is a directory.
     *
     * @param filePath file path
     * @return true if the file is directory.
     */
    boolean isDirectory(final String filePath);
}
