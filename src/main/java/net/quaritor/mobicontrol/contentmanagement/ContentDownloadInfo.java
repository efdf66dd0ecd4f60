/*
 * Mutable progress record for one content download, built from a content item's id, file size and
 * friendly name, plus a starting state and whether a user started it.
 */
package net.quaritor.mobicontrol.contentmanagement;

public class ContentDownloadInfo {

    private final long id;
    private final String name;
    private long totalSize;
    /**
     * Starts at zero; only setDownloadedSize changes it, and it is read against totalSize to show
     * progress.
     */
    private long downloadedSize;
    private final boolean userInitiated;
    private ContentDownloadState downloadState;

    public ContentDownloadInfo(final ContentInfoItem contentInfoItem, final ContentDownloadState downloadState,
                               final boolean userInitiated) {
        this.userInitiated = userInitiated;
        this.id = contentInfoItem.getId();
        // The size is copied once as a primitive, so later changes to the item's size reach this
        // record only through setTotalSize.
        this.totalSize = contentInfoItem.getFileSize();
        this.name = contentInfoItem.getFriendlyName();
        this.downloadState = downloadState;
    }

    public long getId() {
        return id;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(final long totalSize) {
        this.totalSize = totalSize;
    }

    public String getName() {
        return name;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(final long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public ContentDownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(final ContentDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }
}
