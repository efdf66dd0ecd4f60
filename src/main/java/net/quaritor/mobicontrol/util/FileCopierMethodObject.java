/*
 * Turns a source path and a destination path into four fields, all fixed in the constructor: a
 * source directory, a name regex, a destination directory and an optional destination file name.
 * The source may be a directory, one file, or a name with * and ? wildcards. The constructor also
 * validates the paths and may create destination parents, so path errors surface before copy runs.
 * copy then does one of two things: it joins directory and name for a single FileCreator copy, or
 * it walks the source tree recursively, filtering entries at every level with the compiled name
 * regex.
 */
package net.quaritor.mobicontrol.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

class FileCopierMethodObject {
    private final FileSystem fileSystem;
    private final FileCreator fileCreator;

    private final String sourceDirectory;
    private final String sourceFiles;

    private final String destFile;
    private final String destDirectory;

    /**
     * Compiled from sourceFiles; only copyDirectory uses it.
     */
    private final FileMaskFilter filePatternChecker;

    FileCopierMethodObject(String source, String dest, FileSystem fileSystem, FileCreator fileCreator) throws IOException {
        this.fileSystem = fileSystem;
        this.fileCreator = fileCreator;

        FileOps sourceFileOps = fileSystem.getFileOps(source);
        FileOps destFileOps = fileSystem.getFileOps(dest);

        if (sourceFileOps.isDirectory()) {
            this.sourceDirectory = source;
            // ".*" matches every entry. A directory source always takes the multi-file path.
            this.sourceFiles = ".*";
        } else {
            // For a file or mask such as src/x?.cfg, the parent src becomes the directory and the
            // name x?.cfg turns into the regex x..cfg.
            this.sourceDirectory = sourceFileOps.getParent();
            this.sourceFiles = wildcardToRegex(sourceFileOps.getName());
        }

        // Only a wildcard-free file name gets a named destination; a mask like x?.cfg falls to the
        // else branch with destFile null, which copy treats as a multi-file copy.
        if (!sourceFileOps.isDirectory() && isSingleFile(sourceFileOps.getName())) {
            // An existing directory or a trailing separator keeps the source name, so src/x.cfg to
            // dest gives dest/x.cfg; otherwise dest/y.cfg is split into directory dest and name
            // y.cfg.
            if ((destFileOps.exists() && destFileOps.isDirectory()) || dest.endsWith(File.separator)) {
                this.destFile = sourceFiles;
                this.destDirectory = dest;
            } else {
                this.destDirectory = destFileOps.getParent();
                this.destFile = destFileOps.getName();
            }
        } else {
            this.destDirectory = dest;
            this.destFile = null;
        }
        // Runs after the path fields are set because it reads them; any exception it throws aborts
        // construction.
        checkPathCorrectness();
        filePatternChecker = new FileMaskFilter(sourceFiles);
    }

    /**
     * Does nothing when the folder exists; throws only if the folder is missing and mkdirs reports
     * failure.
     */
    private static void tryCreateFolder(FileOps folderOps) throws IOException {
        if (!folderOps.exists()) {
            if (!folderOps.mkdirs()) {
                throw new IOException(String.format("Cannot create folder '%s'", folderOps.getAbsolutePath()));
            }
        }
    }

    /**
     * True when the string holds neither * nor ?; it is applied both to file names and to whole
     * destination paths.
     */
    private static boolean isSingleFile(String path) {
        return !(path.contains("*") || path.contains("?"));
    }

    private static String wildcardToRegex(String wildcard) {
        // . stays a plain dot, so a single file name remains usable as a path
        // ? becomes .
        // * becomes .*
        return wildcard.replaceAll("\\" + ".", "\\" + ".")
                .replaceAll("\\?", ".")
                .replaceAll("\\*", ".*");
    }

    void copy() throws IOException {
        // destFile is null for directory sources and for masks, and that selects the recursive
        // copy.
        if (destFile == null) {
            copyDirectory(sourceDirectory, destDirectory);
        } else {
            copyFile();
        }
    }

    private void copyFile() throws IOException {
        FileOps destDirOps = fileSystem.getFileOps(destDirectory);
        tryCreateFolder(destDirOps);
        // sourceFiles is the plain file name here, because isSingleFile excluded wildcards and the
        // dot step leaves dots unchanged.
        String source = Joiner.on(File.separator).join(sourceDirectory, sourceFiles);
        String dest = Joiner.on(File.separator).join(destDirectory, destFile);
        fileCreator.copyFile(source, dest);
    }

    /**
     * Creates dst first, even when no entry matches, then copies matching files and recurses into
     * matching subdirectories. The same mask filters names at every depth, so with mask .*.cfg a
     * subdirectory named lib is skipped.
     */
    private void copyDirectory(String src, String dst) throws IOException {
        FileOps destDirOps = fileSystem.getFileOps(dst);
        tryCreateFolder(destDirOps);
        FileOps sourceFileOps = fileSystem.getFileOps(src);
        FileOps[] files = sourceFileOps.listFiles(filePatternChecker);
        for (FileOps file : files) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                copyDirectory(file.getAbsolutePath(), Joiner.on(File.separator).join(dst, fileName));
            } else {
                String source = Joiner.on(File.separator).join(src, fileName);
                String destiny = Joiner.on(File.separator).join(dst, fileName);
                fileCreator.copyFile(source, destiny);
            }
        }
    }

    private void checkPathCorrectness() throws IOException {
        // A null here comes from getParent in the constructor.
        if (sourceDirectory == null) {
            throw new IOException("Incorrect source directory");
        }

        if (destDirectory == null) {
            throw new IOException("Incorrect destination directory");
        }

        // The source directory must exist; the destination checks below run only after that.
        FileOps sourceDirOps = fileSystem.getFileOps(sourceDirectory);
        if (!sourceDirOps.exists()) {
            throw new IOException(String.format("Source folder '%s' does not exist", sourceDirectory));
        } else {
            FileOps destDirOps = fileSystem.getFileOps(destDirectory);
            // For a single-file copy to a wildcard-free path, the destination directory's parent
            // is created ahead of copyFile.
            if (isSingleFile(destDirectory) && destFile != null) {
                destDirOps.getParentFile().mkdirs();
            }
            if (destFile != null && destDirOps.isDirectory()) {
                destDirOps.mkdirs();
            }
            // A multi-file copy into a wildcard-free path that names an existing regular file is
            // rejected.
            if (destFile == null && isSingleFile(destDirectory) && destDirOps.exists() && destDirOps.isFile()) {
                throw new IOException("Cannot copy multiple files into single destination");
            }
        }
    }

    /**
     * Requires a full-name regex match, so .*.cfg accepts a.cfg but not a.cfg.bak; the directory
     * argument is ignored.
     */
    private final static class FileMaskFilter implements FilenameFilter {
        private final Pattern sourceFileMask;

        private FileMaskFilter(String sourceFileMask) {
            this.sourceFileMask = Pattern.compile(sourceFileMask);
        }

        @Override
        public boolean accept(File dir, String filename) {
            return sourceFileMask.matcher(filename).matches();
        }
    }
}
