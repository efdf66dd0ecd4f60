package net.quaritor.mobicontrol.environment;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Provides access to specific environment-dependant paths on device.
 */
public interface Environment {

    /**
     * Gets path string to the external storage main location.
     *
     * @return external storage main location path
     */
    String getExternalStorageDirectory();

    /**
     * Gets path as File to the external storage main location (sdcard).
     *
     * @return External storage main location as File instance.
     */
    File getExternalStorageDirectoryFile();

    /**
     * Gets the base external folder associate to public downloads.
     * @return - A File instance representing the downloads file path.
     */
    File getExternalPublicDownloadDirectory();

    /**
     * Gets the base external folder associate to public documents.
     * @return - A File instance representing the documents file path.
     */
    File getExternalPublicDocumentsDirectory();

    /**
     * Gets the base external folder associate to public files.
     * @return - A File instance representing the external files directory.
     */
    File getExternalFilesDirectory();
    /**
     * Check if standard external storage is mounted and ready to use.
     *
     * @return {@code true} if it is mounted and ready to write / read.
     */
    boolean isExternalStorageMounted();

    /**
     * Gets path string to the named folder in android data dir
     *
     * @param subFolder to be added to base Android application data dir
     * @return String path to the base application data directory
     */
    String getAppDataFolder(final String subFolder);

    /**
     * Gets path of a base application data directory where MobiControl keeps all its stuff.
     *
     * @return path of a base application data directory
     */
    String getAppDataFolder();

    /**
     * Gets path of an application logs.
     *
     * @return path of application logs dir
     */
    String getAppLogFolder();

    /**
     * Gets path of an application content.
     *
     * @return path of application content dir
     */
    String getAppContentFolder();

    /**
     * Gets the shared folder for applications related to Mobicontrol.
     *
     * @return String location of the shared folder.
     */
    String getAppDataSharedFolder();

    /**
     * Gets the app pkg folder.
     *
     * @return String location of app pkg.
     */
    String getAppDataPkgFolder();

    /**
     * Gets the pkg cache folder.
     *
     * @return String location of pkg cache folder.
     */
    String getPackageTempFolder();

    /**
     * Gets the app kiosk folder.
     *
     * @return String location of kiosk directory.
     */
    String getAppDataKioskFolder();

    /**
     * Gets the dir used for temp files storage, related to Mobicontrol.
     *
     * @return String location of the temp folder.
     */
    String getAppDataTmpFolder();

    /**
     * Gets the dir used for scripts storage
     *
     * @return String location of script folder
     */
    String getScriptFolder();

    /**
     * Gets file storage folder on the device.
     * @return File storage directory, when the folder does not exist it will be created.
     */
    String getStorageFolder();

    /**
     * Gets real path on device based on given mobicontrol environment variable. If the {@code mobicontrolEnvVar} is not an
     * mobicontrol environment variable, the original {@code mobicontrolEnvVar} is returned.
     *
     * @param mobicontrolEnvVar path that may contain mobicontrol environment variables
     * @return real path on device
     */
    String getRealPath(String mobicontrolEnvVar);

    /**
     * Gets mapping between mobicontrol environment variables and real paths on device.
     *
     * @return mapping between mobicontrol environment variables and real paths on device
     */
    Map<String, String> getMapping();

    /**
     * Gets path of an application knox logs folder.
     *
     * @return path of application knox logs dir
     */
    String getKnoxLogFolder();

    /**
     * Gets the app catalog cache folder, creating it when missing.
     *
     * @return String The path to the catalog cache folder.
     */
    String getAppCatalogCacheFolder();

    /**
     * Gets the shared preferences folder of the agent.
     *
     * @return String The full path to the shared preferences folder, {@code /data/data/packagename/shared_prefs}
     */
    String getSharedPreferenceFolder();

    /**
     * Exposed data folder which holds files written by mobicontrol that are available outside by the same raw path.
     */
    String getExposedDataFolder();

    /**
     * Unmodifiable set of mobicontrol folders variables which agent creates internally, like {%appdata%, %shareddata%, %logpath%, %kioskdata%,...}
     *
     * @return Set of mobicontrol internally used folders
     */
    Set<String> getMobiControlFolders();

    /**
     * System sandbox location of installed Android applications(Under private sandbox)
     *
     * @return the sandbox location of the applications
     */
    String getAgentSandboxRootFolder();

   /**
    * Method responsible for providing a local path for the package downloaded from the server
    * @param fileId file name which needs to be set for the package
    * @return local path for the file on device, indicates the target location of file as well as file extensions that
    * are set.
    */
   String getPackageDownloadPath(String fileId);
}
