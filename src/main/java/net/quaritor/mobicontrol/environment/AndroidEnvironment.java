/*
 * Resolves agent path variables such as %sdcard% or %appdata% to real locations on an Android
 * device, and hands out the agent's working folders. Most folders are named subfolders from
 * DirectoryPathRetriever.getNamedDirectory, given a trailing separator by getFolder, while
 * external storage and downloads switch to fixed paths when the process runs under the system UID.
 * The constructor resolves every variable once into an immutable map, so getRealPath substitutes
 * these stored paths instead of asking the retriever again. ApplicationInfoAccessor supplies the
 * UID, package name and data directory.
 */
package net.quaritor.mobicontrol.environment;

import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements environment for Android platform.
 * <p>
 * Maps Mobicontrol env variables to real paths on the device.
 */
public class AndroidEnvironment implements Environment {
    /**
     * Used only to report a failed cache folder creation in getAppCatalogCacheFolder.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidEnvironment.class);

    /**
     * Subfolder name that getStorageFolder appends under external storage or under the internal
     * files directory.
     */
    private static final String FILE_SYSTEM_PKG_PATH = "PdbPkg";

    /**
     * Resolves to the external storage directory passed through addTrailingPathSeparator, or to
     * "/" when no directory is available.
     */
    private static final String FOLDER_SD_CARD = "%sdcard%";

    // base folder of application sandboxes, used for the shared preferences path
    private static final String DEFAULT_BASE_SANDBOX_PATH = "/data/data";

    // mobicontrol working folder for shared data among all apps
    private static final String FOLDER_SHARED = "%shareddata%";

    // mobicontrol working folder for package data that is stored for the agent application only
    private static final String FOLDER_APP_DATA = "%appdata%";

    // folder for persistent log data
    private static final String FOLDER_LOGS = "%logpath%";

    // mobicontrol working folder for kiosk data that is stored for the agent application only
    private static final String FOLDER_KIOSK = "%kioskdata%";

    /**
     * Maps to the tmp subfolder; unlike most mapped variables it is not listed in internalFolders.
     */
    private static final String FOLDER_TMP = "%tmp%";

    private static final String FOLDER_KNOX_LOG = "%knoxlog%";

    // legacy '1:\' variable, resolved to the external storage directory
    private static final String FOLDER_OLD_TMP = "1:\\";

    private static final String FOLDER_SCRIPTS = "%scripts%";

    /**
     * Maps to the pkg subfolder, which getPackageDownloadPath also uses for downloaded packages.
     */
    private static final String FOLDER_PACKAGE = "%pkg%";

    // folder that holds files, written by mobicontrol - available outside by same raw path
    private static final String FOLDER_EXPOSED = "%exposed%";

    /**
     * Extension appended to a file id in getPackageDownloadPath.
     */
    private static final String PCG_EXT = ".pcg";

    /**
     * Subfolder names that getFolder passes to getNamedDirectory; PACKAGE_FOLDER_SUFFIX is also
     * joined onto the cache directory by getPackageTempFolder.
     */
    private static final String SCRIPTS_FOLDER_SUFFIX = "scripts";
    private static final String PACKAGE_FOLDER_SUFFIX = "pkg";
    private static final String DATA_FOLDER_SUFFIX = "data";
    private static final String SHARED_FOLDER_SUFFIX = "shared";
    private static final String TEMP_FOLDER_SUFFIX = "tmp";
    private static final String LOCKDOWN_FOLDER_SUFFIX = "kiosk";
    private static final String LOGS_FOLDER_SUFFIX = "logs";
    private static final String KNOX_LOG_SUFFIX = "knoxlog";
    private static final String CONTENT_FOLDER_SUFFIX = "contentmgmt";
    private static final String EXPOSED_FOLDER_SUFFIX = "exposed";

    /**
     * Compared against ApplicationInfoAccessor.getUid; on a match, the external storage and
     * download paths come from fixed defaults instead of the retriever.
     */
    private static final int AID_SYSTEM_UID = 1000;

    /**
     * Used under the system UID when DEFAULT_SDCARD_DOWNLOAD_PATH is missing or not writable.
     */
    private static final String DEFAULT_DOWNLOAD_PATH = "/sdcard";

    // download folder on the memory card, used when it exists and is writable
    private static final String DEFAULT_SDCARD_DOWNLOAD_PATH = "/sdcard/download";

    // system property holding the sd card default write location
    private static final String DEFAULT_SDCARD_PATH_PROP = "persist.sys.sd.defaultpath";

    /**
     * Returned by System.getProperty when DEFAULT_SDCARD_PATH_PROP is not set.
     */
    private static final String DEFAULT_SDCARD_PATH = "/sdcard";

    /**
     * Subfolder of the app cache directory, created on demand by getAppCatalogCacheFolder.
     */
    private static final String APP_CAT_CACHE_FOLDER = "app_cat_cache";

    /**
     * Maps each path variable to its resolved path. It is filled once in the constructor and never
     * changed, so later storage changes are not reflected here.
     */
    private final Map<String, String> mapping;

    private final DirectoryPathRetriever directoryPathRetriever;

    private final ApplicationInfoAccessor applicationInfoAccessor;

    /**
     * Variables for folders the agent owns; %sdcard%, %tmp% and 1:\ are mapped but left out of
     * this set.
     */
    private final Set<String> internalFolders;

    /**
     * Constructs new {@link AndroidEnvironment} instance.
     */
    @Inject
    public AndroidEnvironment(final DirectoryPathRetriever directoryPathRetriever, ApplicationInfoAccessor applicationInfoAccessor) {
        // Both collaborators must be assigned before the mapping is built, because the initializer
        // below calls getters that use them.
        this.directoryPathRetriever = directoryPathRetriever;
        this.applicationInfoAccessor = applicationInfoAccessor;
        // The anonymous HashMap subclass calls this instance's getters during construction,
        // resolving each variable right away; %sdcard% and 1:\ resolve to the same external
        // storage string.
        this.mapping = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put(FOLDER_SD_CARD, getExternalStorageDirectory());
            put(FOLDER_SHARED, getAppDataSharedFolder());
            put(FOLDER_KIOSK, getAppDataKioskFolder());
            put(FOLDER_LOGS, getAppLogFolder());
            put(FOLDER_TMP, getAppDataTmpFolder());
            put(FOLDER_OLD_TMP, getExternalStorageDirectory());
            put(EnvironmentConstants.FOLDER_CONTENT, getAppContentFolder());
            put(FOLDER_SCRIPTS, getScriptFolder());
            put(FOLDER_APP_DATA, getAppDataFolder());
            put(FOLDER_KNOX_LOG, getKnoxLogFolder());
            put(FOLDER_EXPOSED, getExposedDataFolder());
            put(FOLDER_PACKAGE, getAppDataPkgFolder());
        }});

        this.internalFolders = Collections.unmodifiableSet(Sets.newHashSet(
                FOLDER_APP_DATA,
                FOLDER_SHARED,
                FOLDER_KIOSK,
                EnvironmentConstants.FOLDER_CONTENT,
                FOLDER_SCRIPTS,
                FOLDER_LOGS,
                FOLDER_EXPOSED,
                FOLDER_KNOX_LOG,
                FOLDER_PACKAGE)
        );
    }

    @Override
    public File getExternalStorageDirectoryFile() {
        // Under the system UID the path comes from a JVM system property rather than the
        // retriever; if the property is unset, the result is new File("/sdcard").
        if (applicationInfoAccessor.getUid() == AID_SYSTEM_UID) {
            final String path = System.getProperty(DEFAULT_SDCARD_PATH_PROP, DEFAULT_SDCARD_PATH);
            return new File(path);
        } else {
            return directoryPathRetriever.getExternalStorageDirectory();
        }
    }

    @Override
    public File getExternalPublicDownloadDirectory() {
        // Under the system UID, /sdcard/download is used only when it both exists and is writable;
        // otherwise /sdcard is returned without any check.
        if (applicationInfoAccessor.getUid() == AID_SYSTEM_UID) {
            final File downloadPathExternal = new File(DEFAULT_SDCARD_DOWNLOAD_PATH);

            if (downloadPathExternal.exists() && downloadPathExternal.canWrite()) {
                return downloadPathExternal;
            } else {
                return new File(DEFAULT_DOWNLOAD_PATH);
            }
        } else {
            return directoryPathRetriever.getExternalDownloadsDirectory();
        }
    }

    @Override
    public File getExternalPublicDocumentsDirectory() {
        return this.directoryPathRetriever.getExternalDocumentsDirectory();
    }

    @Override
    public File getExternalFilesDirectory() {
        return this.directoryPathRetriever.getExternalFilesDirectory();
    }

    /**
     * Storage counts as mounted when the app's external files directory is non-null and currently
     * a directory; both isExternalStorageMounted and getStorageFolder rely on this.
     */
    private boolean isMediaMounted() {
        File externalStorage = this.directoryPathRetriever.getExternalFilesDirectory();
        return externalStorage != null && externalStorage.isDirectory();
    }

    @Override
    public String getExternalStorageDirectory() {
        File externalStorageFile = getExternalStorageDirectoryFile();
        // A null storage directory yields "/" so callers and the mapping always receive a non-null
        // string.
        if (externalStorageFile == null) {
            return "/";
        }
        return FileUtils.addTrailingPathSeparator(externalStorageFile.toString());
    }

    @Override
    public boolean isExternalStorageMounted() {
        return isMediaMounted();
    }

    @Override
    public String getAppDataFolder(final String subFolder) {
        // Returns the retriever's directory as is, with no trailing separator; getFolder adds one
        // for the fixed subfolders.
        final File dir = this.directoryPathRetriever.getNamedDirectory(subFolder);
        return dir.toString();
    }

    @Override
    public String getAppDataFolder() {
        return getFolder(DATA_FOLDER_SUFFIX);
    }

    @Override
    public String getAppLogFolder() {
        return getFolder(LOGS_FOLDER_SUFFIX);
    }

    @Override
    public String getAppContentFolder() {
        return getFolder(CONTENT_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataSharedFolder() {
        return getFolder(SHARED_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataPkgFolder() {
        return getFolder(PACKAGE_FOLDER_SUFFIX);
    }

    @Override
    public String getPackageTempFolder() {
        File pkgCacheDir = this.directoryPathRetriever.getCacheDirectory();
        // Joins the absolute cache path and "pkg" with the platform separator; no trailing
        // separator is added and the folder is not created here.
        return Joiner.on(File.separator).join(pkgCacheDir.getAbsolutePath(), PACKAGE_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataKioskFolder() {
        return getFolder(LOCKDOWN_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataTmpFolder() {
        return getFolder(TEMP_FOLDER_SUFFIX);
    }

    @Override
    public String getScriptFolder() {
        return getFolder(SCRIPTS_FOLDER_SUFFIX);
    }

    @Override
    public String getStorageFolder() {
        // Mounted storage gives the external PdbPkg path without a trailing separator, while the
        // internal fallback ends with one, so callers should not depend on either form.
        String path = isMediaMounted()
                ? this.directoryPathRetriever.getExternalDirectory(FILE_SYSTEM_PKG_PATH).getAbsolutePath()
                : this.directoryPathRetriever.getFilesDirectory().getAbsolutePath() + File.separator + FILE_SYSTEM_PKG_PATH + File.separator;

        // Makes sure the folder exists. The mkdirs result is ignored and the path is returned even
        // if creation failed.
        new File(path).mkdirs();
        return path;
    }

    /**
     * mapping between mobicontrol path variables and device-specific path in android,
     * variables are matched in lower and upper case
     * example: %sdcard%/mobicontrol/win-7/some-file.txt ->
     * example: /sdcard/mobicontrol/win-7/some-file.txt
     *
     * @param path to be resolved to device-specific path
     * @return android real path
     */
    @Override
    public String getRealPath(String path) {
        // Each variable is tried only in its stored lower-case form and its English upper-case
        // form, so a mixed form such as %SdCard% is left unchanged. Both forms are replaced with
        // the same value; for example, %TMP%log.txt becomes the tmp folder path followed by
        // log.txt.
        for (Map.Entry<String, String> mapEntry : mapping.entrySet()) {
            String lowerCaseMatch = mapEntry.getKey();
            String upperCaseMatch = mapEntry.getKey().toUpperCase(Locale.ENGLISH);

            if (path.contains(lowerCaseMatch) || path.contains(upperCaseMatch)) {
                String lowerCaseReplace = mapEntry.getValue();

                path = path.replace(lowerCaseMatch, lowerCaseReplace).replace(upperCaseMatch, lowerCaseReplace);
            }
        }
        // The substituted string, for example a separator-ended folder followed by another slash,
        // is passed to FileUtils.makeProperUnixPath before it is returned.
        return FileUtils.makeProperUnixPath(path);
    }

    @Override
    public Map<String, String> getMapping() {
        return Collections.unmodifiableMap(this.mapping);
    }

    @Override
    public String getKnoxLogFolder() {
        return getFolder(KNOX_LOG_SUFFIX);
    }

    @Override
    public String getAppCatalogCacheFolder() {
        File appCatCacheDir = new File(this.directoryPathRetriever.getCacheDirectory(), APP_CAT_CACHE_FOLDER);
        // Created on first use; a failed mkdirs is only logged, and the path is still returned.
        if (!appCatCacheDir.exists()) {
            if (!appCatCacheDir.mkdirs()) {
                LOGGER.error("Unable to create directory [{}]", appCatCacheDir.getPath());
            }
        }
        return appCatCacheDir.getPath();
    }

    @Override
    public String getSharedPreferenceFolder() {
        // Built from the fixed /data/data base rather than getAgentSandboxRootFolder; package a.b
        // gives /data/data/a.b/shared_prefs.
        return DEFAULT_BASE_SANDBOX_PATH + "/" + applicationInfoAccessor.getPackageName() + "/shared_prefs";
    }

    @Override
    public String getExposedDataFolder() {
        return getFolder(EXPOSED_FOLDER_SUFFIX);
    }

    @Override
    public Set<String> getMobiControlFolders() {
        return Collections.unmodifiableSet(internalFolders);
    }

    /**
     * Adds a trailing separator to a named data folder so that callers can append file names
     * directly, as getPackageDownloadPath does.
     */
    protected String getFolder(String folderName) {
        return FileUtils.addTrailingPathSeparator(getAppDataFolder(folderName));
    }

    @Override
    public String getAgentSandboxRootFolder() {
        return applicationInfoAccessor.getDataDir();
    }

    @Override
    public String getPackageDownloadPath (String fileId) {
        // Relies on the trailing separator from getFolder: a pkg folder of .../pkg/ and id 42 give
        // .../pkg/42.pcg.
        return getAppDataPkgFolder() + fileId + PCG_EXT;
    }
}
