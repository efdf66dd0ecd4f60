package net.quaritor.mobicontrol.util;

import java.io.File;
import java.util.zip.ZipEntry;

/**
 * Utility methods related to Zip files.
 * <P>
 * Can be used to get unique ZIP folder name.
 * Also to provide ZipEntry.
 */
public final class ZipFileUtils {

    private ZipFileUtils() {
    }

    private static final String EXT_ZIP = ".zip";


    /**
     * Resolves a unique ZIP file path for the given target path.
     *
     * @param targetFilePath directory or file the ZIP file is derived from
     * @return absolute path of a not yet existing ZIP file
     */
    public static String resolveTargetZipFilePath(final String targetFilePath) {
        // A directory "/a/logs" yields "/a/logs.zip". For a file, its extension is removed before
        // ".zip" is appended.
        final File targetFile = new File(targetFilePath);
        if (targetFile.isDirectory()) {
            return getUniqueFile(targetFilePath, EXT_ZIP).getAbsolutePath();
        }

        return getUniqueFile(FileUtils.removeExtensionForUniqueNaming(targetFilePath), EXT_ZIP).getAbsolutePath();
    }

    /**
     * Checks if the given filename the given extension already exist,
     * if yes it appends incremented number to it until the unique name is acquired
     *
     * @param targetFilePath the filename to check
     * @param extension      zip extension
     * @return unique filename
     */
    private static File getUniqueFile(final String targetFilePath, final String extension) {
        File file = new File(targetFilePath + extension);
        int counter = 1;
        // If "/a/logs.zip" exists, "/a/logs(1).zip" is tried, then "(2)", and so on. The name is
        // only free at the moment of the check.
        while (file.exists()) {
            file = getNewFile(targetFilePath + "(" + counter + ")" + extension);
            counter++;
        }
        return file;
    }

    /**
     * Allocates new File
     *
     * @param path
     * @return File
     */
    private static File getNewFile(final String path) {
        return new File(path);
    }

    /**
     * Provides ZipEntry object
     * Thread safe
     *
     * @param relativePath name of the entry
     * @param file file whose modification time is used
     * @return the ZipEntry
     */
    public static ZipEntry getZipEntry(final String relativePath, final File file) {
        // The entry time comes from lastModified, which is 0 for a missing file.
        final ZipEntry zipEntry = new ZipEntry(relativePath);
        zipEntry.setTime(file.lastModified());
        return zipEntry;
    }

    /**
     * Deletes the file based on path passed.
     *
     * @param targetPath absolute path of the file to delete.
     * @return true if file is deleted. else false.
     */
    public static boolean deleteFileFromPath(final String targetPath) {
        // An empty path returns false without touching the filesystem.
        if(!StringUtils.isEmpty(targetPath)) {
            final File file = new File(targetPath);
            // File.delete returns false rather than throwing, for example for a missing file or a
            // non-empty directory.
            return file.delete();
        }
        return false;
    }
}
