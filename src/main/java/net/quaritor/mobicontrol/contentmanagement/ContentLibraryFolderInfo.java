package net.quaritor.mobicontrol.contentmanagement;

/**
 * An info class with the file count and file size informations for a folder in the content library
 */
public class ContentLibraryFolderInfo {
    private final int numberOfFiles;
    private final long totalFilesSize;
    private final int numberOfNewFiles;

    /**
     * Values are stored as given, without any range checks.
     */
    ContentLibraryFolderInfo(int numberOfFiles,final long totalFilesSize,final int numberOfNewFiles) {

        this.numberOfFiles = numberOfFiles;
        this.totalFilesSize = totalFilesSize;
        this.numberOfNewFiles = numberOfNewFiles;
    }

    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    public long getTotalFilesSize() {
        return totalFilesSize;
    }

    public int getNumberOfNewFiles() {
        return numberOfNewFiles;
    }
}
