package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common utils for operations with files.
 */
public final class FileUtils {
    /**
     * Storage keys for the stored time and for the file time seen when it was stored; see
     * readModificationTime.
     */
    private static final String LAST_KNOWN_MODIFICATION_TIME_KEY = "lmt";
    public static final String MODIFICATION_TIME_KEY = "mt";

    /**
     * Together these form the UTF-16 byte order marks: FF FE for little endian, FE FF for big
     * endian.
     */
    private static final int UTF_BOM_MARK1 = 255;
    private static final int UTF_BOM_MARK2 = 254;

    /**
     * Ctor is private because this is a static class.
     */
    private FileUtils(){}

    /* logger */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(FileUtils.class);

    /** pattern for path manipulation. */
    private static final Pattern BACK_SLASH_PATTERN = Pattern.compile("\\\\");

    /** pattern for path manipulation. */
    private static final Pattern SINGLE_SLASH = Pattern.compile("/");

    /** pattern for path manipulation. */
    private static final Pattern DOUBLE_SLASH = Pattern.compile("//");

    /**
     * Check for is <b>path</b> is directory.
     *
     * @param path
     *            - file path.
     * @return <code>true</code> if path is directory <code>false</code> if path is file
     * @throws SecurityException
     */
    public static boolean isDirectory(final String path) {
        return new File(path).isDirectory();
    }

    public static String addTrailingPathSeparator(String path) {
        // Adds the separator only when missing, so "a" and "a/" both give "a/" where the separator
        // is "/".
        return (path.endsWith(File.separator)) ? path : (path + File.separatorChar);
    }

    /**
     * Replace all back slashes with simple slash and collapse double slashes
     *
     * @param path
     *            - path string
     * @return Cleaned up path
     */
    public static String makeProperUnixPath(final String path) {
        // Loops because one pass can leave pairs behind: "a///b" becomes "a//b", then "a/b". A
        // leading "//" also collapses to one "/".
        String ret = BACK_SLASH_PATTERN.matcher(path).replaceAll("/");
        while (DOUBLE_SLASH.matcher(ret).find()) {
            ret = DOUBLE_SLASH.matcher(ret).replaceAll("/");
        }
        return ret;
    }

    /**
     * Replace all single slashes with back slashes.
     *
     * @param path
     *            - path string
     *
     *
     * @return processed path
     */
    public static String makePath(final String path) {
        // A backslash must be escaped in a replacement string, so this inserts one backslash:
        // "a/b" becomes "a\b".
        return SINGLE_SLASH.matcher(path).replaceAll("\\\\");
    }

    /**
     * Read and return file content as a byte array.
     *
     * @param filePath
     *            - file path to read
     * @return File content in byte array
     * @throws IOException
     */
    public static byte[] readFile(final String filePath) throws IOException {
        // Loads the whole file into memory. Both streams close even if copying throws.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final FileInputStream input = new FileInputStream(filePath);
        try {
            IOUtils.copyStream(input, output);
            return output.toByteArray();
        } finally {
            input.close();
            output.close();
        }
    }

    /**
     *
     * @param filePath
     *            - file path
     * @param lines
     *            - string collection of file lines
     * @param append
     *            - append flag
     * @throws IOException
     */
    public static void writeLines(final String filePath,
            final Collection<String> lines, boolean append) throws IOException {
        final FileWriter file = new FileWriter(filePath, append);
        try {
            for (final String line : lines) {
                // Always writes "\n" whatever the platform, in FileWriter's default charset.
                file.write(line);
                file.append("\n");
            }
        } finally {
            file.close();
        }
    }

    /**
     * Return file extension from file path in lowercase.
     *
     * @param filePath
     *            - file path
     * @return File extension
     */
    public static String getFileExtensionLowercase(final String filePath) {
        return getFileExtension(filePath).toLowerCase();
    }

    /**
     * Returns file extension from file path.
     *
     * @param filePath
     *            - file path
     *
     * @return File extension
     */
    public static String getFileExtension(final String filePath) {
        // Uses the last dot anywhere in the string. "a.tar.gz" gives "gz" and "name." gives "". A
        // dot that appears only in a directory name returns the text after it.
        if (filePath.contains("."))
            return filePath.substring(filePath.lastIndexOf('.') + 1,
                    filePath.length());
        else
            return "";
    }

    /**
     * Delete file by name.
     *
     * @param fileName
     *            - file name
     *
     */
    public static void deleteFileByName(final String fileName) {
        final File file = new File(fileName);
        if (file.exists()) {
            // The delete result is not checked; the method returns normally if the file remains.
            file.delete();
        }
    }

    /**
     * Check for is <b>path</b> is exists.
     *
     * @param path
     *            - file path.
     *
     * @return true if <b>path</b> is exists, or false otherwise
     */
    public static boolean isExists(final String path) {
        return new File(path).exists();
    }

    /**
     * Determine file encoding according to first 2 bytes. Only UTF-8,
     * UTF-16LE/UTF-16BE is suported for automatic translation to readable
     * string.
     *
     * @param inputStream
     *            - input stream of file
     * @return determined encoding or UTF-8 if can't parse encoding
     * @throws IOException
     */
    public static String determineFileEncoding(final InputStream inputStream)
            throws IOException {
        // Consumes the first two bytes and always closes the stream, so the caller cannot reuse
        // it. An empty stream reads -1 twice and gives UTF-8.
        try {
            final int firstByte = inputStream.read();
            final int secondByte = inputStream.read();

            // Little endian is tested first. Besides the order mark, a nonzero byte followed by a
            // zero byte, as in 41 00, counts as UTF-16LE.
            if (isUtf16LittleEndianEncoding(firstByte, secondByte)) {
                return "UTF-16LE";
            } else if (isUtf16BigEndianEncoding(firstByte, secondByte)) {
                return "UTF-16BE";
            } else {
                return "UTF-8";
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Determine file encoding according to first 2 bytes. Only UTF-8,
     * UTF-16LE/UTF-16BE is suported for automatic translation to readable
     * string.
     *
     * @param fileName
     *            - path to file to determine encoding
     * @return determined encoding or UTF-8 if can't parse encoding
     * @throws IOException
     *             - if file can't be read
     */
    public static String determineFileEncoding(final String fileName)
            throws IOException {
        Assert.hasLength(fileName,
                "fileName parameter can't be null or empty.");

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(fileName);
            return determineFileEncoding(fileInputStream);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * List files inside directory. If an I/O error occurs,
     * which is possible, will return zero length array.
     *
     * @param directory
     *            the directory to list.
     *
     * @return list of files.
     */
    public static String[] list(final File directory) {
        // File.list returns null when the path is not a directory or an I/O error occurs. Callers
        // get an empty array instead.
        final String[] list = directory.list();
        return (list == null) ? new String[0] : list;
    }

    /**
     * List files inside directory. If an I/O error occurs,
     * which is possible, will return zero length array of files.
     *
     * @param directory
     *            the directory to list.
     *
     * @return array of files.
     */
    public static File[] listFiles(final File directory) {
        final File[] files = directory.listFiles();
        return (files == null) ? new File[0] : files;
    }
    /**
     * Lists files inside a directory that satisfy a specific
     * condition in the optional file filter.
     *
     * @param directory
     *            the directory to list.
     * @param fileFilter
     *            a function for filtering the files.
     * @return list of files satisfying the filters or {@link Optional#absent()} if the list of available files is either 0 or null.
     */
    public static Optional<File[]> listFiles(final File directory, final FileFilter fileFilter) {
        final File[] files = directory.listFiles(fileFilter);
        // An empty match and a listing failure are both reported as absent, so callers cannot tell
        // them apart.
        return files == null || files.length == 0 ? Optional.<File[]>absent() : Optional.of(files);
    }

    /**
     * Create all necessary path leading to file.
     * @param file file that may contain absent folder in it's path.
     */
    public static void createFolderForFile(final File file) {
        // getParentFile is null for a bare name, and then nothing is created. The mkdirs result is
        // ignored.
        final File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
    }

    /**
     * Deletes all files in given folder (but does not delete folder)
     *
     * @param path - path to folder
     */
    public static void cleanFolder(String path) {
        final File folder = new File(path);
        // A path that is not a directory is left untouched. The folder itself is kept.
        if (folder.isDirectory()) {
            for (final File fileOrFolder : listFiles(folder)) {
                deleteFileOrFolder(fileOrFolder);
            }
        }
    }

    /**
     * Deletes all files within folder and any folder inside that folder and so on...
     * @param fileOrFolder File or folder to delete.    If file is given, that file will be deleted, if
     *                      folder is given its whole subtree will be deleted recursively.
     */
    public static void deleteFileOrFolder(final String fileOrFolder) {
        deleteFileOrFolder(new File(fileOrFolder));
    }

    /**
     * Deletes all files within folder and any folder inside that folder and so on...
     * @param file File or folder to delete.    If file is given, that file will be deleted, if
     *                      folder is given its whole subtree will be deleted recursively.
     */
    public static void deleteFileOrFolder(final File file) {
        // Children go first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if(children != null) {
                for (final File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Get the name used as temporal name used in the receive process.
     *
     * @param fileName
     *            Name of the file you wanted to get temp name for.
     *
     * @return new name to be used as temp name for the file.
     */
    public static String getReceiveTempFile(String fileName) {
        // Example: "a.txt" gives "a.txt.mrx.tmp".
        return fileName + Constants.RX_TEMP_EXT;
    }

    /**
     * Append list of strings to the file, each followed by a line separator.
     *
     * @param data
     *            List of data to append.
     * @param file
     *            File where to append data to. File will me modified.
     *
     * @throws IOException
     *             on IO error.
     */
    public static void appendToFile(List<String> data, File file) throws IOException {
        FileWriter fStream = null;
        BufferedWriter bufStream = null;
        PrintWriter out = null;

        try {
            fStream = new FileWriter(file, true);
            bufStream = new BufferedWriter(fStream);
            // Closed outermost first so buffered text is flushed before the underlying writer
            // closes. Unlike writeLines, println uses the platform line separator.
            out = new PrintWriter(bufStream);
            for (String str : data) {
                out.print(str);
                out.println();
            }
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(bufStream);
            IOUtils.closeQuietly(fStream);
        }
    }

    /**
     * Moves the current file to the next free backup index. When the last existing
     * backup already has index backupCount, the backups are shifted down by one
     * (index 1 is dropped) and the current file takes index backupCount.
     */
    public static void rotateBackupFiles(final String fileName, final int backupCount) {
        // Scans down from backupCount, so it finds the highest existing index and ignores gaps
        // below it. Index 0 means no backup exists.
        int indexToBackup = 0;
        // find the last existing backup
        for (int i = backupCount; i > 0; i--) {
            final String path = fileName + "." + i;
            final File file = new File(path);
            if (file.exists()) {
                indexToBackup = i;
                break;
            }
        }

        // Example with backupCount 3: if only .1 exists, the file becomes .2. If .3 exists, .2
        // moves to .1, .3 moves to .2, and the file becomes .3.
        if (indexToBackup == backupCount) {
            rotateFiles(fileName, backupCount);
        } else {
            indexToBackup++;
        }

        final File currentFile = new File(fileName);

        if (currentFile.exists()) {
            final File backupFile = new File(currentFile + "." + indexToBackup);
            // renameTo may fail onto an existing target, so the old backup is deleted first.
            if (backupFile.exists()) {
                backupFile.delete();
            }
            currentFile.renameTo(backupFile);
        }
    }

    private static void rotateFiles(String fileName, int backupCount) {
        // i is incremented inside the body, so each pass moves fileName.(i+1) to fileName.i. With
        // backupCount 1 nothing moves and the current file replaces .1.
        for (int i = 1; i < backupCount;) {
            final File previousFile = new File(fileName + "." + i);
            final File currentFile = new File(fileName + "." + ++i);
            if (currentFile.exists()) {
                if (previousFile.exists()) {
                    previousFile.delete();
                }
               currentFile.renameTo(previousFile);
            }
        }
    }

    public static long readModificationTime(File file, SettingsStorage modificationTimesStorage) {
        // The section name is the hash code of parent plus separator plus name. The same path
        // string always maps to the same section; different spellings of one file map to different
        // sections.
        final SettingsStorageSection settingsStorageSection =
                modificationTimesStorage.getSection
                        (String.valueOf((addTrailingPathSeparator(file.getParent()) + file.getName()).hashCode()));
        final long lastModifiedTime = file.lastModified();
        final long modificationTime = settingsStorageSection
                .get(MODIFICATION_TIME_KEY)
                .getLong()
                .or(lastModifiedTime);
        final long lastKnownModificationTime =
                settingsStorageSection
                        .get(LAST_KNOWN_MODIFICATION_TIME_KEY)
                        .getLong()
                        .or(lastModifiedTime);
        // With nothing stored, both values default to the file's own time. A stored time holds
        // only while the file still shows the time seen at storing; once the file changes on disk,
        // its own time wins. A stored time of 0 is returned as is.
        if (modificationTime != 0 && lastKnownModificationTime != lastModifiedTime) {
            return lastModifiedTime;
        }
        return modificationTime;
    }

    public static void writeModificationTime(File file, long modificationTime, SettingsStorage
            modificationTimesStorage) {
        // Storage is used only when the file system rejects the time or keeps a different value,
        // for example when it rounds to whole seconds.
        boolean setLastModifiedSuccess = file.setLastModified(modificationTime);
        boolean needToWriteInStorage = false;
        if (setLastModifiedSuccess) {
            long actualModificationTime = file.lastModified();
            if (actualModificationTime != modificationTime) {
                LOGGER.warn("modification time for {} truncated from {} to {}. Write to Storage.",
                        file.toString(), modificationTime, file.lastModified());
                needToWriteInStorage = true;
            } else {
                return;
            }
        } else {
            LOGGER.warn("cannot set last modification time [{}]. Write to Storage.", file.toString());
            needToWriteInStorage = true;
        }

        if (needToWriteInStorage) {
            final SettingsStorageSection settingsStorageSection =
                    modificationTimesStorage.getSection
                            (String.valueOf((addTrailingPathSeparator(file.getParent()) + file.getName()).hashCode()));
            settingsStorageSection.put(MODIFICATION_TIME_KEY, StorageValue.fromLong(modificationTime));
            // Records the time the file actually shows, so readModificationTime can detect later
            // changes made outside.
            settingsStorageSection.put(LAST_KNOWN_MODIFICATION_TIME_KEY, StorageValue.fromLong(file.lastModified()));
            modificationTimesStorage.setSection(settingsStorageSection);
        }
    }

    public static String removeExtensionForUniqueNaming(String filePath) {
        String pathWithoutExtension = filePath;
        if (!StringUtils.isEmpty(filePath)) {
            int positionOfExtension = filePath.lastIndexOf('.');
            // The dot must come after position 0, so ".profile" and names without a dot come back
            // unchanged. Null or empty input is returned as is.
            if (positionOfExtension > 0) {
                pathWithoutExtension = filePath.substring(0, positionOfExtension);
            }
        }
        return pathWithoutExtension;
    }

    private static boolean isUtf16BigEndianEncoding(int firstByte, int secondByte) {
        // FE FF order mark, or a zero first byte followed by a nonzero one.
        return (firstByte == 0 && secondByte != 0) || (firstByte == UTF_BOM_MARK2 && secondByte == UTF_BOM_MARK1);
    }

    private static boolean isUtf16LittleEndianEncoding(int firstByte, int secondByte) {
        return (firstByte != 0 && secondByte == 0) || (firstByte == UTF_BOM_MARK1 && secondByte == UTF_BOM_MARK2);
    }
}
