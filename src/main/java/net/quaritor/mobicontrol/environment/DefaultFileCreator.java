/*
 * Creates, copies and renames files and folders on top of java.io.File, handing rename and
 * recursive folder deletion to the injected FileSystem. The create-by-name methods replace
 * anything already at the target. copyFile creates the destination's parent folder first, which
 * lets copyFolder rebuild a tree one file at a time.
 */
package net.quaritor.mobicontrol.environment;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFileCreator implements FileCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultFileCreator.class);

    /**
     * Prefix for File.createTempFile; because the suffix is null, Java uses ".tmp".
     */
    private static final String TEMP_FILE_PREFIX = "mobi";

    private final FileSystem fileSystem;

    @Inject
    public DefaultFileCreator(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    @Override
    public void copyFile(String sourceFilePath, String destinationFilePath) throws IOException {
        LOGGER.debug("begin - sourceFilePath: '{}', destinationFilePath: '{}'", sourceFilePath, destinationFilePath);

        // The parent folder must exist before copying; a failure here is only logged, and the copy
        // is still attempted.
        this.createDestinationDir(destinationFilePath);
        IOUtils.copyData(sourceFilePath, destinationFilePath);

        LOGGER.debug("end");
    }

    @Override
    public boolean renameFile(String sourcePath, String rubFilesListPath) {
        return this.fileSystem.renameFile(sourcePath, new File(rubFilesListPath));
    }

    @Override
    public File createFolder(final File directory, final String name) throws IOException {
        // The parent must already be an existing directory; it is not created here.
        if (!directory.exists() || !directory.isDirectory()) {
            throw new FileNotFoundException("Directory doesn't exist or is not a directory.");
        }

        final File folder = new File(directory, name);
        // An existing folder is deleted along with its contents so the new one starts empty; mkdir
        // fails if the deletion left anything behind.
        if (folder.exists()) {
            this.fileSystem.deleteFolder(folder);
        }

        if (!folder.mkdir()) {
            throw new IOException("Creation of directory failed.");
        }

        return folder;
    }

    @Override
    public boolean createFolder(final File directory) {
        // mkdirs also creates missing parents, and it returns false when the directory already
        // exists.
        return directory.mkdirs();
    }

    @Override
    public File createFile(final String path) throws IOException {
        // Only builds the File object; nothing is created on disk.
        return new File(path);
    }

    @Override
    public File createFolder(final String path, final String name) throws IOException {
        return createFolder(new File(path), name);
    }

    @Override
    public File createFile(final File dir, final String name) throws IOException {
        if (!dir.exists() || !dir.isDirectory()) {
            throw new FileNotFoundException("Directory doesn't exist or is not a directory");
        }

        final File file = new File(dir, name);
        // An existing file is replaced. The delete result is ignored, so a failed delete makes
        // createNewFile return false and the method throws.
        if (file.exists()) {
            file.delete();
        }

        if (!file.createNewFile()) {
            throw new IOException("Creation of directory failed");
        }

        return file;
    }

    @Override
    public File createFile(final String dir, final String name) throws IOException {
        return createFile(new File(dir), name);
    }

    @Override
    public boolean makeDirectory(String path) {
        // Uses mkdir, so the parent folder must already exist.
        return new File(path).mkdir();
    }

    @Override
    public void copyFolder(File source, File dest) throws IOException {
        if (source.isDirectory()) {
            // Directories are copied child by child through recursion; if dest cannot be created,
            // its children are skipped without an error.
            if(dest.exists() || dest.mkdirs()) {
                final String[] children = FileUtils.list(source);
                for (String child : children) {
                    this.copyFolder(new File(source, child), new File(dest, child));
                }
            }
        } else {
            // Regular files go through copyFile, which creates any missing parent folder.
            copyFile(source.getPath(), dest.getPath());
        }
    }

    @Override
    public File createTempFile(final String path) throws IOException {
        // The target directory must exist, otherwise File.createTempFile throws IOException.
        return File.createTempFile(TEMP_FILE_PREFIX, null, new File(path));
    }

    @Override
    public boolean makeFile(final String path) throws IOException {
        final File file = new File(path);
        // Returns false instead of throwing when the file already exists.
        return file.createNewFile();
    }

    private void createDestinationDir(String fileName) {
        File destinationFile = new File(fileName);
        File destinationParentFile = destinationFile.getParentFile();
        // Existence is checked first so that an existing parent is not reported as a failed
        // mkdirs.
        if (destinationParentFile != null && !destinationParentFile.exists()) {
            LOGGER.debug("target file parent folder doesn't exist - '{}' - creating", destinationParentFile);
            if (!this.createFolder(destinationParentFile)) {
                LOGGER.error("failed to create parent folder - '{}'", destinationParentFile);
            }
        }
    }
}
