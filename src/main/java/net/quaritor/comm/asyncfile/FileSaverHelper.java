package net.quaritor.comm.asyncfile;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.environment.FileSystem;

/**
 * Thin file system wrapper used by FileSaver, injected so it can be replaced.
 */
public class FileSaverHelper {
    private final FileCreator fileCreator;
    private final FileSystem fileSystem;
    private final SystemPathResolver systemPathResolver;

    @Inject
    public FileSaverHelper(FileCreator fileCreator, FileSystem fileSystem, SystemPathResolver systemPathResolver) {
        this.fileCreator = fileCreator;
        this.fileSystem = fileSystem;
        this.systemPathResolver = systemPathResolver;
    }

    /**
     * Rename file from temporary to final.
     * @param fromPath is original file path
     * @param toFile is a final file
     * @return true if renaming succeeded
     */
    public boolean renameFile(String fromPath, File toFile) {
        return fileSystem.renameFile(fromPath, toFile);
    }

    /**
     * Set permission on the file only if it was saved to the system path.
     * @param file    file to set the permission on
     * @param permission to be set if required
     */
    public void setPermissionIfRequired(File file, int permission) {
        // Plain prefix match on the absolute path.
        if (systemPathResolver.isSystemPath(file.getAbsolutePath())) {
            fileSystem.setPermission(file, permission);
        }
    }

    boolean deleteFile(File file) {
        return fileSystem.deleteFile(file);
    }

    /**
     * Creates folder for the file specified.
     * @param fileName filename for which folder's needs to be created
     */
    protected void createParentFolder(String fileName) {
        // For a bare file name getParentFile returns null, and that null is passed on as is.
        File file = new File(fileName);
        fileCreator.createFolder(file.getParentFile());
    }
}
