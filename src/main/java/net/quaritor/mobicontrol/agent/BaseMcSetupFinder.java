package net.quaritor.mobicontrol.agent;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.permission.PermissionGrantManager;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.RegexUtils;
import net.quaritor.mobicontrol.util.StreamResourceAccessor;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * Finds the setup ini and reads it as key/value settings. An ini in assets wins over external
 * storage, and subclasses decide through shouldSkipMcSetup whether to look at all.
 */
abstract class BaseMcSetupFinder implements McSetupFinder {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseMcSetupFinder.class);

    private static final String EXCLUSION_FILE = "mcSetupIgnorePaths.txt";
    private static final String SETUP_FILE = "setup.ini";
    private static final String EMPTY_FILE_PATH = "";

    private final AgentConfiguration agentConfiguration;
    private final StreamResourceAccessor streamResourceAccessor;
    private final PermissionGrantManager permissionGrantManager;
    private final SdCardManager sdCardManager;

    /**
     * Per-search state. Each locateMcSetupFile call replaces both fields, so each storage root
     * uses its own ignore list and a fresh queue.
     */
    private String excludePathsRegex;
    private BlockingQueue<File> storagePaths;

    /**
     * @param streamResourceAccessor {@link StreamResourceAccessor} instance.
     * @param agentConfiguration     {@link AgentConfiguration} instance.
     */
    BaseMcSetupFinder(final StreamResourceAccessor streamResourceAccessor, final AgentConfiguration agentConfiguration, final PermissionGrantManager permissionGrantManager, final SdCardManager sdCardManager) {
        this.streamResourceAccessor = streamResourceAccessor;
        this.agentConfiguration = agentConfiguration;
        this.permissionGrantManager = permissionGrantManager;
        this.sdCardManager = sdCardManager;
    }

    private InputStream openMcSetupFromAssets() throws IOException {
        return streamResourceAccessor.getStreamFromNamedAsset(SETUP_FILE);
    }

    /**
     * Gets encoding for the mcSetup.ini file from assets.
     *
     * @param streamResourceAccessor accessor used to open the asset
     * @param file                   mcSetup.ini file name
     * @return file encoding.
     * @throws IOException if can not detect encoding.
     */
    private static String getEncodingForAssetsMcSetup(StreamResourceAccessor streamResourceAccessor, String file) throws IOException {
        try (InputStream inputStream = streamResourceAccessor.getStreamFromNamedAsset(file)) {
            if (inputStream == null) {
                throw new IOException("Can not detect the encoding, the mcSetup.ini file is not present in assets");
            }
            return FileUtils.determineFileEncoding(inputStream);
        }
    }

    /**
     * Utility method - returns
     * a fully qualified file path of the MC setup INI file,
     * or {@code null} if file not found.
     * Search is implemented using a breadth-first algorithm
     * starting at the given directory root.
     * Search is performed using a FIFO queue of directories to check.
     * <p>
     * The search is performed as following:
     * <p>
     * (1) create an exclusion filter specified in &lt;root&gt;/mcSetupIgnorePaths.txt
     * (2) create a Q
     * <p>
     * (3) add the root directory
     * <p>
     * (4) while Q elements exist and no mcsetup file found yet
     * <p>
     * for each file|dir item in the polled dir
     * <p>
     * if the item is a dir, enqueue it
     * <p>
     * else if the item has a mcsetup like name, return its path
     *
     * @param root a fully qualified path of the root directory.
     * @return file path to MCSetup or {@code null} if no setup found
     */
    protected String locateMcSetupFile(File root) throws SdCardException {
        // The ignore list comes only from the root's own mcSetupIgnorePaths.txt and applies to
        // every path below it. A missing or unreadable file gives "", which matches no non-empty
        // path, so nothing is excluded.
        excludePathsRegex = getExclusionRegex(root);
        storagePaths = new LinkedBlockingQueue<File>();

        String setupFilePath;
        // An excluded root skips the whole search and returns null.
        if (shouldVisit(root)) {
            if (insertToStoragePathQueue(root)) {
                // The root was just enqueued, so the first poll is non-empty. getMcSetupFilePath
                // enqueues subdirectories as it goes, which gives breadth-first order: the
                // shallowest match wins.
                do {
                    // listFiles returns null for a non-directory, a missing path or an I/O error.
                    // That null is handled downstream as "no entries".
                    File[] filesToCheck = pollStoragePathQueue();

                    setupFilePath = getMcSetupFilePath(filesToCheck);
                    if (!Strings.isNullOrEmpty(setupFilePath)) {
                        return setupFilePath;
                    }
                } while (!isStoragePathQueueEmpty());
            } else {
                throw new SdCardException("unable to add a storage path in queue");
            }
        } else {
            LOGGER.debug("Skip search for mcsetup");
        }

        // null means nothing found or root excluded. Callers test with isNullOrEmpty.
        return null;
    }

    /**
     * Method to Get an string representing Exclusion Regular Expression
     *
     * @param root a fully qualified path of the root directory.
     * @return string representing exclusion regex.
     */
    protected String getExclusionRegex(final File root) {
        String exclusionRegex = "";
        try {
            final String[] parts = readExclusionFileToStrings(root);
            exclusionRegex = RegexUtils.combineListOfRegex(parts);
        } catch (IOException e) {
            // A failure is only logged, and the search then runs unfiltered.
            LOGGER.debug("Failed to parse exclusion file", e);
        }
        return exclusionRegex;
    }

    /**
     * Method reads the ignore list of files and folders into array of strings.
     *
     * @param root Root folder.
     * @return {@link String} representing exclusion to be ignored.
     * @throws IOException if the exclusion file can not be read.
     */
    protected String[] readExclusionFileToStrings(final File root) throws IOException {
        final File exclusionFile = new File(root, EXCLUSION_FILE);
        if (!exclusionFile.exists()) {
            return new String[0];
        }

        return IOUtils.readToStrings(new FileInputStream(exclusionFile), "\n");
    }

    /**
     * This method validates if the queue may be visited.
     *
     * @param root The root file.
     * @return {@code true} if the queue should be visited, {@code false} otherwise.
     */
    protected boolean shouldVisit(final File root) {
        return !root.getPath().matches(excludePathsRegex);
    }

    /**
     * This method pulls the first storage path from the queue and returns all files.
     *
     * @return {@link File} array of all files for the storage path.
     */
    protected File[] pollStoragePathQueue() {
        // Precondition: the queue is non-empty. poll returns null on an empty queue, and listFiles
        // would then throw NullPointerException.
        return storagePaths.poll().listFiles();
    }

    /**
     * This method inserts a file to the storage path queue.
     *
     * @param file The file to insert to the queue.
     * @return Returns{@code true} if successfully enqueued, {@code false} otherwise.
     */
    protected boolean insertToStoragePathQueue(final File file) {
        // LinkedBlockingQueue built without a capacity is bounded only by Integer.MAX_VALUE, so
        // offer practically never returns false.
        return storagePaths.offer(file);
    }

    /**
     * This method validates if the storage path queue is empty.
     *
     * @return Returns {@code true} if the path queue is empty, {@code false} otherwise.
     */
    protected boolean isStoragePathQueueEmpty() {
        return storagePaths.isEmpty();
    }

    /**
     * Method which determines if there is a setup ini file among a given file array and returns the valid setup ini file path;
     * folders found along the way are added to the queue.
     *
     * @param files The file array that is to be searched for a setup ini file.
     * @return If a setup ini file is found - return its absolute file as {@link String},
     * if not - {@code null}.
     */
    protected String getMcSetupFilePath(final File[] files) {

        if (files != null) {
            // The first match returns at once and later entries are not enqueued. The queue is
            // discarded anyway, because the next search replaces it.
            for (final File file : files) {
                final String filePath = getFileAbsolutePath(file);
                if (!Strings.isNullOrEmpty(filePath)) {
                    return filePath;
                }
            }
        }
        return null;
    }

    /**
     * Method which determines if a file is a setup ini file, or queues it for searching if it's a folder.
     *
     * @param file The file to be checked for setup ini files.
     * @return If a setup ini file is found - return its absolute path as a String, if it's a directory - add its path to the queue.
     * Otherwise an empty string is returned.
     */
    private String getFileAbsolutePath(final File file) {
        // Exclusion applies to files and directories alike. An excluded directory's whole subtree
        // is never listed.
        if (shouldVisit(file)) {
            if (file.isDirectory()) {
                if (!insertToStoragePathQueue(file)) {
                    LOGGER.warn("unable to add a storage path in queue");
                }
            } else if (file.isFile()) {
                if (isMcSetupFile(file.getName())) {
                    return file.getAbsolutePath();
                }
            }
        }
        // Non-matches give "" rather than null, and the caller treats both as "not found".
        return EMPTY_FILE_PATH;
    }

    /**
     * tests for mcSetup file names (case insensitive).
     * accepted file name patterns:
     * <ul>
     * <li>mcsetup.ini
     * <li>mcsetup (2).ini
     * </ul>
     * not allowed:
     * <ul>
     * <li>1mcsetup.ini
     * <li>mcsetup (10.ini
     * <li>NOTmcsetup.ini
     * </ul>
     */
    private static boolean isMcSetupFile(String fileName) {
        // Case-insensitive full match with one optional whitespace-plus-number suffix.
        // "McSetup.ini" and "mcsetup (2).ini" match; "mcsetup(2).ini" does not. The pattern is
        // compiled on every call.
        final Pattern pattern = Pattern.compile("(?i)mcsetup(\\s\\([0-9]+\\))?\\" + IniFileSettingsReader.MC_SETUP_EXTENSION);
        return pattern.matcher(fileName).matches();
    }

    /**
     * Search for MCSetup file.
     *
     * @return Returns absolute path to setup file or empty string
     * @throws SdCardException if the storage search fails.
     */
    @Override
    public String locateSetupSettings() throws SdCardException {
        // Without read permission, storage is never touched and "" is returned.
        if (!permissionGrantManager.isPermissionGranted(READ_EXTERNAL_STORAGE)) {
            return EMPTY_FILE_PATH;

        }
        return getMcSetupFileAbsolutePath();
    }

    private String getMcSetupFileAbsolutePath() throws SdCardException {
        String mcSetupPath = EMPTY_FILE_PATH;
        final List<File> environmentStorage = sdCardManager.getExternalEnvironmentStorageDirs();

        // List order decides which storage wins when more than one holds a setup file.
        for (File file : environmentStorage) {

            if (file.exists()) {
                LOGGER.debug("Search {} for mcsetup.ini", file.getPath());
            }

            // The search still runs for a missing directory; its listFiles returns null, so it
            // finds nothing.
            mcSetupPath = locateMcSetupFile(file);
            if (!Strings.isNullOrEmpty(mcSetupPath)) {
                break;
            }
        }
        return mcSetupPath;
    }

    /**
     * Reads setup.ini from Assets folder
     *
     * @return the setup.ini content which was placed in assets
     */
    private KeyValueString readFromAssets() {
        try (InputStream inputStream = openMcSetupFromAssets()) {
            if (inputStream != null) {
                // The asset is opened a second time for encoding detection because detection
                // consumes its own stream.
                return IniFileSettingsReader.createKeyStringFromIniFile(getEncodingForAssetsMcSetup(streamResourceAccessor, SETUP_FILE), inputStream);
            }
        } catch (IOException e) {
            LOGGER.error("unable to read Assets");
        }

        // Empty result for a missing asset or any I/O error.
        return new KeyValueString();
    }

    /**
     * @return true if should skip mcsetup
     */
    protected abstract boolean shouldSkipMcSetup();

    /**
     * Check if setup file is present in Assets folder
     *
     * @return {@code true} if setup file is present, {@code false} otherwise
     */
    private boolean isMcSetupPresentInAssets() {
        InputStream inputStream = null;
        try {
            inputStream = streamResourceAccessor.getStreamFromNamedAsset(SETUP_FILE);
        } catch (IOException e) {
            LOGGER.info("mcSetup.ini file is not present in assets", e);
        }

        // Presence check only. The stream is closed at once and readFromAssets reopens the asset.
        IOUtils.closeQuietly(inputStream);
        return inputStream != null;
    }

    /**
     * Gets mcsetup.ini file from external storage and reads it into a String/String mcSetup
     * <p>
     * Mc setup is read from external location
     *
     * @return Returns mcSetup KeyValue
     */
    public KeyValueString getMcSetupKeyStringFromExternalStorage() {
        KeyValueString mcSetup = new KeyValueString();
        try {
            String fileName = locateSetupSettings();
            if (!StringUtils.isEmpty(fileName)) {
                mcSetup = IniFileSettingsReader.readIniFile(fileName);
            }
        } catch (IOException e) {
            // A found file that cannot be read is fatal. A failed storage search is only logged
            // and yields an empty result.
            throw new IllegalStateException("mcsetup.ini failed", e);
        } catch (SdCardException e) {
            LOGGER.error("Unable to read sdcard", e);
        }

        return mcSetup;
    }

    /**
     * @return Returns mcsetup.ini file from assets or from sd card
     */
    @Override
    public KeyValueString readMcSetup() {
        // Order matters: the skip flag, then incompatible device, then assets. External storage is
        // never consulted when an asset exists, even if it yields no settings.
        KeyValueString result = new KeyValueString();

        if (shouldSkipMcSetup()) {
            LOGGER.debug("Skip reading MC setup file");
            return result;
        }

        if (agentConfiguration.getApiConfiguration().isIncompatibleDevice()) {
            LOGGER.info("Incompatible device, return empty.");
            return result;
        }

        if (isMcSetupPresentInAssets()) {
            LOGGER.debug("Start reading Assets");
            result = readFromAssets();
        } else {
            LOGGER.debug("Start reading mcSetup.ini file");
            result = getMcSetupKeyStringFromExternalStorage();
        }

        return result;
    }
}
