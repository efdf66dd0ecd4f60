/*
 * Declares the file and folder operations that DefaultFileCreator implements: copying single files
 * or whole trees, renaming, and creating files, folders and temp files from a path string or a
 * File. The File-returning variants declare IOException, and the boolean ones report success
 * through their return value.
 */
package net.quaritor.mobicontrol.environment;

import java.io.File;
import java.io.IOException;

public interface FileCreator {
    void copyFile(String sourceFilePath, String destinationFilePath) throws IOException;

    boolean renameFile(String sourcePath, String RublFilesList);

    File createFile(String path) throws IOException;

    File createFolder(String path, String usrInfoPath) throws IOException;

    File createFile(File dir, String name) throws IOException;

    File createFile(String dir, String name) throws IOException;

    File createFolder(File directory, String usrInfoPath) throws IOException;

    boolean createFolder(File usrInfoRootFolderPath);

    boolean makeDirectory(String path) throws IOException;

    void copyFolder(File sourceFile, File destinationFile) throws IOException;

    File createTempFile(String path) throws IOException;

    boolean makeFile(String path) throws IOException;
}
