package net.quaritor.mobicontrol.environment;

import java.io.File;

/**
 * Source of the directories behind AndroidEnvironment. Its getNamedDirectory and getCacheDirectory
 * results are dereferenced there without null checks.
 */
public interface DirectoryPathRetriever {

    /**
     * Gets the external storage directory.
     */
    File getExternalStorageDirectory();

    /**
     * Gets a directory within the external storage.
     *
     * @param subFolder - An optional sub-folder to get. May be null or empty.
     * @return - The path to the external storage dir or a sub-dir within it.
     */
    File getExternalDirectory(String subFolder);

    /**
     * Gets the external downloads directory.
     * @return - The path to downloads directory.
     */
    File getExternalDownloadsDirectory();

    /**
     * Gets the external documents directory.
     * @return - The path to documents directory.
     */
    File getExternalDocumentsDirectory();

    /**
     * Gets the path to the app's personal external files folder within the external storage dir.
     *
     * @return - The path to the app's external files directory.
     */
    File getExternalFilesDirectory();

    /**
     * Get's a folder below files dir.  Folders are named by the current apps package name for cleanliness.
     *
     * @param subFolder - An optional sub-folder to files dir, it's returned directory will already contain app name.
     *                  May be null or empty.
     * @return - The path to /data/data/com.company.appname/files, or the sub-folder of it if one was requested.
     */
    File getNamedDirectory(String subFolder);

    /**
     * Get's the absolute directory path where all files associated with the calling app are stored.
     *
     * @return an absolute path to the app dir
     */
    File getFilesDirectory();

    /**
     * Get's the cache folder associated with this app.
     * @return - The path to the app's cache directory.
     */
    File getCacheDirectory();

}
