/*
 * Wraps one java.io.File and forwards each query and change to it, so callers work through FileOps
 * objects that can be replaced. Methods that return files wrap them in new FileOps instances, and
 * boolean results report success as java.io.File does.
 */
package net.quaritor.mobicontrol.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File operations behind a replaceable object, so file system access can be substituted.
 */
public class FileOps {

    private final File file;

    public FileOps(final File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public String getName() {
        return file.getName();
    }

    public String getParent() {
        return file.getParent();
    }

    /**
     * Null when the path has no parent.
     */
    public FileOps getParentFile() {
        final File parent = file.getParentFile();
        return parent == null ? null : new FileOps(parent);
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    /**
     * The matching entries; empty when this is not a readable directory.
     */
    public FileOps[] listFiles(final FilenameFilter filter) {
        // File.listFiles returns null when the path is not a directory or an I/O error occurs;
        // returning an empty array spares callers a null check.
        final File[] files = file.listFiles(filter);
        if (files == null) {
            return new FileOps[0];
        }
        final FileOps[] result = new FileOps[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new FileOps(files[i]);
        }
        return result;
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * This takes a plain File, not a FileOps; like File.renameTo it may fail across file systems
     * and reports that only as false.
     */
    public boolean renameTo(final File destination) {
        return file.renameTo(destination);
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean canWrite() {
        return file.canWrite();
    }
}
