/*
 * Answers each directory request with one Android call: shared external folders come from
 * Environment, and the app's own folders come from the injected Context.
 */
package net.quaritor.mobicontrol.environment;

import android.content.Context;
import android.os.Environment;

import com.google.inject.Inject;

import java.io.File;

/**
 * The agent's folders as Android gives them.
 */
public class AndroidDirectoryPathRetriever implements DirectoryPathRetriever {
    private final Context context;

    @Inject
    public AndroidDirectoryPathRetriever(final Context context) {
        this.context = context;
    }

    @Override
    public File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public File getExternalDirectory(final String subFolder) {
        // subFolder is passed straight to Environment as the public directory type; the downloads
        // and documents methods below pass Environment's own constants.
        return Environment.getExternalStoragePublicDirectory(subFolder);
    }

    @Override
    public File getExternalDownloadsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public File getExternalDocumentsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    @Override
    public File getExternalFilesDirectory() {
        // Null asks for the root of the app's external files folder; Android returns null here
        // when external storage is not available.
        return context.getExternalFilesDir(null);
    }

    @Override
    public File getNamedDirectory(final String subFolder) {
        // getDir creates the private folder if it does not yet exist.
        return context.getDir(subFolder, Context.MODE_PRIVATE);
    }

    @Override
    public File getFilesDirectory() {
        return context.getFilesDir();
    }

    @Override
    public File getCacheDirectory() {
        return context.getCacheDir();
    }
}
