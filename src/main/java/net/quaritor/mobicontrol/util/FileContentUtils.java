package net.quaritor.mobicontrol.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common utils for operations with file content
 */
public final class FileContentUtils {
    /**
     * Value InputStream.read returns once a stream is exhausted. Real bytes come back as 0..255,
     * so it never equals a byte.
     */
    static final int END_OF_FILE = -1;

    private static final Logger LOGGER = LoggerFactory.getLogger(FileContentUtils.class);

    /**
     * Checking functions which allow to find out is both files can be compared
     */
    private static final CheckingFunction[] CHECKING_FUNCTIONS = {
            FileContentUtils::checkIfFileExists,
            FileContentUtils::checkIfBothAreFilesOrDirectories,
            FileContentUtils::checkIfFileCanRead,
            FileContentUtils::checkFileLength,
            FileContentUtils::checkCanonicalFile,
    };

    /**
     * A check returns null when it cannot decide, which lets the next check run. Any non-null
     * Result ends the comparison.
     */
    @FunctionalInterface
    private interface CheckingFunction {
        Result apply(File oneFile, File anotherFile) throws IOException;
    }

    /**
     * Compares the contents of two files to determine if they are equal or not. If
     * one is directory, then this method compare contents of each file.<p>
     * <p>
     * This method checks to see if two paths point to the same file, so that flow of contents won't be opened at all.
     *
     * @param oneFile     the first file, may be <code>null</code>
     * @param anotherFile the second file, may be <code>null</code>
     * @return in range of {@link Result} class values
     * @throws IOException in case of an I/O error
     */
    public static Result fileContentEquals(final File oneFile, final File anotherFile) throws IOException {
        // Two null files count as equal. Exactly one null counts as different.
        if (oneFile == null && anotherFile == null) {
            return Result.TRUE;
        }
        if (oneFile == null || anotherFile == null) {
            return Result.FALSE;
        }

        // Order matters. Existence is checked first because canRead and length report false and 0
        // for missing files. A file/directory mix is rejected before the length check. The
        // canonical-path check runs last, so the same file reached twice still passes the earlier
        // checks before returning TRUE.
        for (CheckingFunction checkingFunction : CHECKING_FUNCTIONS) {
            Result possibleResult = checkingFunction.apply(oneFile, anotherFile);
            if (possibleResult != null) {
                return possibleResult;
            }
        }
        // Both are directories here, since the checks already returned FALSE for a file/directory
        // mix.
        if (oneFile.isDirectory()) {
            return compareTwoDirectoriesContent(oneFile, anotherFile);
        }

        return compareTwoFilesContent(oneFile, anotherFile);
    }

    /**
     * Compares entries pairwise by name and recurses into subdirectories. Two empty directories
     * give TRUE.
     */
    private static Result compareTwoDirectoriesContent(File oneFile, File anotherFile) throws IOException {
        final File[] fileList = oneFile.listFiles();
        final File[] anotherFileList = anotherFile.listFiles();

        // listFiles returns null on an I/O error. That, or differing entry counts, yields FALSE.
        if (fileList == null || anotherFileList == null || fileList.length != anotherFileList.length) {
            return Result.FALSE;
        }
        // Every entry in a list shares one parent, so sorting by path puts the entries in name
        // order. Index i then pairs same-named entries when the two sets match.
        Arrays.sort(fileList);
        Arrays.sort(anotherFileList);

        Result result = Result.TRUE;
        for (int i = 0; i < fileList.length; i++) {
            if (!fileList[i].getName().equals(anotherFileList[i].getName())) {
                return Result.FALSE;
            }
            final Result entryResult = fileContentEquals(fileList[i], anotherFileList[i]);
            // Only FALSE stops the loop. A NULL from any entry is kept, so the returned value is
            // NULL if some entry is NULL, unless some entry is FALSE.
            if (entryResult == Result.FALSE) {
                return Result.FALSE;
            }
            if (entryResult == Result.NULL) {
                result = Result.NULL;
            }
        }
        return result;
    }

    private static Result compareTwoFilesContent(File oneFile, File anotherFile) throws IOException {

        // Buffering keeps the byte-at-a-time reads below from reaching the file once per byte.
        // Both streams close even if the comparison throws.
        try (InputStream oneInput = new BufferedInputStream(new FileInputStream(oneFile));
             InputStream anotherInput = new BufferedInputStream(new FileInputStream(anotherFile))) {
            return inputStreamContentEquals(oneInput, anotherInput) ? Result.TRUE : Result.FALSE;
        }
    }

    private static Result checkIfFileExists(File oneFile, File anotherFile) {
        final boolean existOne = oneFile.exists();
        final boolean existAnother = anotherFile.exists();
        if (!existOne || !existAnother) {
            LOGGER.warn("One of the files does not exist. oneFile.exists()='{}', anotherFile.exists()='{}'",
                    existOne, existAnother);
            return Result.FALSE;
        }

        return null;
    }

    private static Result checkIfBothAreFilesOrDirectories(File oneFile, File anotherFile) {
        // Exactly one of the two being a directory yields FALSE. Two files or two directories go
        // on to the next check.
        final boolean isDirectoryOne = oneFile.isDirectory();
        final boolean isDirectoryAnother = anotherFile.isDirectory();

        // can't compare directory with file
        if (!(isDirectoryOne && isDirectoryAnother) && !(!isDirectoryOne && !isDirectoryAnother)) {
            LOGGER.warn("Can't compare a directory with a file. oneFile.isDirectory()='{}', anotherFile.isDirectory()='{}'",
                    isDirectoryOne, isDirectoryAnother);
            return Result.FALSE;
        }
        return null;
    }

    private static Result checkIfFileCanRead(File oneFile, File anotherFile) {
        final boolean canReadOne = oneFile.canRead();
        final boolean canReadAnother = anotherFile.canRead();
        if (!canReadOne || !canReadAnother) {
            LOGGER.warn("One of the files cannot be read. oneFile.canRead()='{}', anotherFile.canRead()='{}'",
                    canReadOne, canReadAnother);
            // Unreadable input gives NULL, not FALSE, so callers can tell unknown from different.
            return Result.NULL;
        }

        return null;
    }

    private static Result checkFileLength(File oneFile, File anotherFile) {
        // Only plain files are compared by length. Example: sizes 10 and 11 give FALSE without
        // opening either file.
        if (!oneFile.isDirectory() && !anotherFile.isDirectory()) {
            final long oneLength = oneFile.length();
            final long anotherLength = anotherFile.length();
            if (oneLength != anotherLength) {
                // lengths differ, cannot be equal
                LOGGER.warn("Arguments refer to the same file. oneFile.length()='{}', anotherFile.length()='{}'.",
                        oneLength, anotherLength);
                return Result.FALSE;
            }
        }

        return null;
    }

    private static Result checkCanonicalFile(File oneFile, File anotherFile) throws IOException {
        // The canonical form resolves relative parts, so "a/../b.txt" and "b.txt" in the same
        // directory match and no stream is opened.
        if (oneFile.getCanonicalFile().equals(anotherFile.getCanonicalFile())) {
            LOGGER.warn("Arguments refer to the same file. oneFile.getCanonicalPath()='{}', anotherFile.getCanonicalPath()='{}'",
                    oneFile.getCanonicalPath(), anotherFile.getCanonicalPath());
            return Result.TRUE;
        }

        return null;
    }

    /**
     * Reads byte by byte until the first stream ends, then requires the second to be at its end
     * too. Example: "ab" against "abc" reads 'c' after the loop and returns false. "abc" against
     * "ab" gets -1 for the third byte and returns false.
     */
    static boolean inputStreamContentEquals(InputStream oneInput, InputStream anotherInput) throws IOException {

        int oneValue = oneInput.read();
        while (END_OF_FILE != oneValue) {
            final int anotherValue = anotherInput.read();
            if (oneValue != anotherValue) {
                return false;
            }
            oneValue = oneInput.read();
        }
        final int anotherValue = anotherInput.read();
        return anotherValue == END_OF_FILE;
    }

    /** Result of comparing file contents */
    public enum Result {
        /** Flows contents are equal */
        TRUE,
        /** Flows contents are different */
        FALSE,
        /** One of flows can't be read */
        NULL
    }
}
