/*
 * Holds one content library entry, either a file version identified by file id and version or a
 * folder, together with its validity window, labels, sizes and local storage path. Factory methods
 * build entries as given, from newly received data (converting UTC validity dates to local time),
 * or as folders; updateValues and getCopy return new objects rather than changing the old one.
 * Payload checks compare the recorded file size with the bytes on disk at systemPath, falling back
 * to a receive temp file. Expiry checks compare notAfter with DateTimeUtils.getCMTime, and
 * serialize hex-encodes the entry through CommContentInfoUtils.
 */
package net.quaritor.mobicontrol.contentmanagement;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.comm.CommContentInfoUtils;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.TimeZoneWrapper;

/**
 * Most fields are final; only fileModDate, fileCreateDate, fileSize, downloaded, systemPath,
 * parentId and folder change after construction, through the setters below.
 */
public class ContentInfoItem {


    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000; DAYS_7 is 604,800,000 ms, the window
     * isExpiring uses.
     */
    private static final long DAY_IN_MILLIS = 86400000;
    private static final long DAYS_7 = 7 * DAY_IN_MILLIS;
    /**
     * Amount taken off the temp file length in getFileSizeOnStorage when that temp file already
     * matches fileSize.
     */
    private static final int EIGHT_KB = 8192;
    /**
     * Shared immutable empty label list for the folder factories.
     */
    private static final List<String> EMPTY_LIST = Collections.emptyList();
    /**
     * Storage row id; createNewInstance sets -1 and the folder factories 0. It takes no part in
     * equals or hashCode.
     */
    private final long id;

    private final int fileId;
    private final int fileVersion;
    private long fileModDate;
    // downloaded date
    private long fileCreateDate;
    private final String vPathToFile;
    private final String friendlyName;
    private final String description;
    private final String versionNo;
    /**
     * notBefore and notAfter are epoch milliseconds; 0 or less means the bound is unset, as
     * hasNotBefore and hasNotAfter test.
     */
    private final long notBefore;
    private final long notAfter;
    private final int contentAttr;
    private final List<String> labels;
    private final int networkType;
    private final String sourceFile;
    private final int fileAttr;
    private long fileSize;
    private final String userNotes;
    /**
     * read is final, so marking an item read needs a new object; isNew is its negation.
     */
    private final boolean read;
    private boolean downloaded;
    private final boolean onDemand;
    /**
     * Local file path that getFile, getFileSizeOnStorage and hasPayload all resolve against;
     * updateValues keeps this entry's value.
     */
    private String systemPath;
    /**
     * Set only through setters after construction, starting at 0 and false; both take part in
     * equals and hashCode.
     */
    private long parentId;
    private boolean folder;
    private final long arriveTime;

    /**
     * Labels are wrapped in an unmodifiable view, so a null list throws NullPointerException and
     * getLabels callers cannot change them.
     */
    protected ContentInfoItem(long id, int fileId, int fileVersion, long fileModDate, long fileCreateDate, String vPathToFile,
                              String friendlyName, String description, String versionNo, long notBefore,
                              long notAfter, int contentAttr, List<String> labels, int networkType, String sourceFile, int fileAttr,
                              long fileSize, String userNotes, boolean read, boolean downloaded,boolean onDemand,
                              String systemPath, long arriveTime) {
        this.id = id;
        this.fileId = fileId;
        this.fileVersion = fileVersion;
        this.fileModDate =  fileModDate;
        this.fileCreateDate = fileCreateDate;
        this.vPathToFile = vPathToFile;
        this.friendlyName = friendlyName;
        this.description = description;
        this.versionNo = versionNo;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.contentAttr = contentAttr;
        this.labels = Collections.unmodifiableList(labels);
        this.networkType = networkType;
        this.sourceFile = sourceFile;
        this.fileAttr = fileAttr;
        this.fileSize = fileSize;
        this.userNotes = userNotes;
        this.read = read;
        this.downloaded = downloaded;
        this.onDemand = onDemand;
        this.systemPath = systemPath;
        this.folder = false;
        this.arriveTime = arriveTime;
    }

    /**
     * Passes every value through unchanged, unlike createNewInstance, which converts the validity
     * dates and empties the path.
     */
    public static ContentInfoItem createInstance(long id, int fileId, int fileVersion, long fileModDate, long fileCreateDate, String vPathToFile,
                                                 String friendlyName, String description, String versionNo, long notBefore,
                                                 long notAfter, int contentAttr, List<String> labels, int networkType, String sourceFile, int fileAttr,
                                                 long fileSize, String userNotes, boolean read, boolean downloaded, boolean onDemand, String systemPath,
                                                 long arriveTime) {
        return new ContentInfoItem(id, fileId, fileVersion, fileModDate, fileCreateDate, vPathToFile, friendlyName,
                description, versionNo, notBefore, notAfter, contentAttr, Collections.unmodifiableList(labels),
                networkType, sourceFile, fileAttr, fileSize, userNotes, read, downloaded, onDemand, systemPath, arriveTime);
    }

    /**
     * Builds an entry with id -1 and an empty systemPath; the UTC notBefore and notAfter are each
     * converted to local time with a fresh TimeZoneWrapper.
     */
    public static ContentInfoItem createNewInstance(int fileId, int fileVersion, long fileModDate, long fileCreateDate,
                                                    String vPathToFile, String friendlyName, String description, String versionNo,
                                                    long utcNotBefore, long utcNotAfter, int contentAttr, List<String> labels,
                                                    int networkType, String sourceFile, int fileAttr, long fileSize, String userNotes,
                                                    boolean read, boolean downloaded, boolean onDemand,
                                                    long arriveTime) {
        return new ContentInfoItem(-1L, fileId, fileVersion, fileModDate, fileCreateDate, vPathToFile,
                friendlyName, description, versionNo, DateTimeUtils.convertUtcTimeToLocal(utcNotBefore,
                new TimeZoneWrapper()), DateTimeUtils.convertUtcTimeToLocal(utcNotAfter, new TimeZoneWrapper()),
                contentAttr, labels, networkType, sourceFile, fileAttr, fileSize, userNotes, read, downloaded,onDemand, "",
                arriveTime);
    }

    /**
     * Creates a folder under parentId: folderName becomes the virtual path and friendlyName the
     * display name, while file fields are zero or empty and fileAttr is -1.
     */
    public static ContentInfoItem createNewFolder(long parentId, String folderName, String systemPath, String friendlyName) {
        ContentInfoItem contentInfoItem = new ContentInfoItem(0, 0, 0, 0, 0, folderName, friendlyName, "", "", 0, 0, 0, EMPTY_LIST, 0, "", -1, 0L, "", false, false,false, systemPath, 0);
        contentInfoItem.setFolder(true);
        contentInfoItem.setParentId(parentId);

        return contentInfoItem;
    }

    /**
     * Creates a folder keyed by folderId and folderVersion, with folderName as the display name,
     * empty paths, fileAttr -1 and parentId left at 0.
     */
    public static ContentInfoItem createFolder(int folderId, int folderVersion, String folderName ) {
        ContentInfoItem contentInfoItem = new ContentInfoItem(0, folderId, folderVersion, 0, 0, "", folderName, "", "", 0, 0, 0, EMPTY_LIST, 0, "", -1, 0L, "", false, false,false, "", 0);
        contentInfoItem.setFolder(true);
        return contentInfoItem;
    }

    public long getId() {
        return id;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getFileAttr() {
        return fileAttr;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileModDate() {
        return fileModDate;
    }

    public long getFileCreateDate() {
        return fileCreateDate;
    }

    public String getDescription() {
        return description;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public int getContentAttr() {
        return contentAttr;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public String getvPathToFile() {
        return vPathToFile;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Fills a SotiDataBuffer with this entry's fields through CommContentInfoUtils and returns the
     * buffer bytes as hex; an IOException from serialization propagates.
     */
    public String serialize() throws IOException {
        final SotiDataBuffer sotiDataBuffer = new SotiDataBuffer();
        CommContentInfoUtils.serializeContentInfo(sotiDataBuffer, this);
        return StringUtils.byteArrayToHex(sotiDataBuffer.getBuffer());
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public void setFileSize(final long size) {
        this.fileSize = size;
    }

    @Override
    public String toString() {
        // Dates use the default locale in long date, medium time style; an unset bound of 0 prints
        // as the epoch in the local zone.
        final DateFormat instance = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        return "ContentInfoItem{" +
                "id=" + id +
                ", fileId=" + fileId +
                ", fileVersion=" + fileVersion +
                ", vPathToFile='" + vPathToFile +
                "', friendlyName ='" + friendlyName +
                "', sourceFile ='" + sourceFile +
                "', fileSize=" + fileSize +
                ", onDemand=" + isOnDemand() +
                ", notAfter=" + instance.format(getNotAfter()) +
                ", notBefore=" + instance.format(getNotBefore()) +
                '}';
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getNetworkType() {
        return networkType;
    }

    /**
     * File.length gives 0 for a missing or empty file, and then the receive temp file for
     * systemPath is measured instead; if that temp file already equals fileSize, 8 KB is taken
     * off, floored at 0. Example: fileSize 20000, main file empty, temp file 20000 bytes gives
     * 11808, so hasPayload returns false.
     */
    public long getFileSizeOnStorage() {
        long fileSizeOnStorage = getFile().length();
        if (fileSizeOnStorage == 0) {
            fileSizeOnStorage = new File(FileUtils.getReceiveTempFile(getSystemPath())).length();
            if (fileSizeOnStorage == fileSize) {
                fileSizeOnStorage = Math.max(0, fileSize - EIGHT_KB);
            }
        }
        return fileSizeOnStorage;
    }

    public String getSystemPath() {
        return systemPath;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    /**
     * Returns a new entry merging both: id, fileId, fileVersion, both dates, user notes and the
     * read and downloaded flags come from this entry, every other field from
     * modifiedContentInfoItem. Neither input is changed.
     */
    public ContentInfoItem updateValues(ContentInfoItem modifiedContentInfoItem) {
        ContentInfoItem updatedContentInfoItem = ContentInfoItem.createInstance(id, fileId, fileVersion, getFileModDate(),
                getFileCreateDate(), modifiedContentInfoItem.getvPathToFile(), modifiedContentInfoItem.getFriendlyName(),
                modifiedContentInfoItem.getDescription(), modifiedContentInfoItem.getVersionNo(),
                modifiedContentInfoItem.getNotBefore(), modifiedContentInfoItem.getNotAfter(), modifiedContentInfoItem.getContentAttr(),
                modifiedContentInfoItem.getLabels(), modifiedContentInfoItem.getNetworkType(), modifiedContentInfoItem.getSourceFile(),
                modifiedContentInfoItem.getFileAttr(), modifiedContentInfoItem.getFileSize(), getUserNotes(), isRead(), isDownloaded(),
                modifiedContentInfoItem.isOnDemand(), modifiedContentInfoItem.getSystemPath(), modifiedContentInfoItem.getArriveTime());
        // parentId is not a constructor parameter, and the path taken from the modified item is
        // replaced by this entry's own; folder is not copied, so the result reports false.
        updatedContentInfoItem.setParentId(parentId);
        updatedContentInfoItem.setSystemPath(systemPath);
        return updatedContentInfoItem;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isFolder() {
        return folder;
    }

    public Date getDownloadedDate() {
        return new Date(fileCreateDate);
    }

    public File getFile() {
        return new File(systemPath);
    }

    /**
     * When the file exists, the payload is present once the bytes on storage reach fileSize; when
     * it is missing, only an entry of size 0 counts. Example: fileSize 0 with an empty file and
     * empty temp file gives max(0, 0 − 8192) = 0, and 0 >= 0 is true.
     */
    public boolean hasPayload() {
        if (getFile().exists()) {
            return getFileSizeOnStorage() >= fileSize;
        } else {
            return fileSize == 0;
        }
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDownloadedDate(Date newDownloadedDate) {
        // Both dates get the same instant, so getDownloadedDate reflects it; a null date throws
        // NullPointerException.
        this.fileModDate = this.fileCreateDate = newDownloadedDate.getTime();
    }

    public boolean isNew() {
        return !read;
    }

    public boolean isExpiring() {
        long nowTime = DateTimeUtils.getCMTime();
        // True when notAfter is set and less than seven days away, including bounds already past,
        // since the difference is then negative. Example: notAfter three days ahead leaves
        // 259,200,000 ms, below 604,800,000, so true.
        return notAfter > 0 && (notAfter - nowTime) < DAYS_7;
    }

    public ContentInfoItem getCopy() {
        // parentId and folder are not constructor parameters, so they are set afterwards.
        ContentInfoItem copy = new ContentInfoItem(id, fileId, fileVersion, fileModDate, fileCreateDate, vPathToFile,
                friendlyName, description, versionNo, notBefore, notAfter, contentAttr, labels,
                networkType, sourceFile, fileAttr, fileSize, userNotes, read, downloaded, onDemand, systemPath,
                arriveTime);
        copy.setParentId(parentId);
        copy.setFolder(folder);
        return copy;
    }
    public boolean isExpired() {
        // Unlike isExpiring, only a notAfter strictly earlier than now counts; an unset bound
        // never expires.
        return notAfter>0 && (notAfter - DateTimeUtils.getCMTime()< 0);
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public boolean hasNotAfter() {
        return notAfter>0;
    }

    public boolean hasNotBefore() {
        return notBefore>0;
    }

    /**
     * Compares every field except id, so entries differing only in storage id are equal; hashCode
     * also leaves id out, which keeps the two consistent.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ContentInfoItem that = (ContentInfoItem) o;
        if (arriveTime != that.arriveTime) {
            return false;
        }
        if (contentAttr != that.contentAttr) {
            return false;
        }
        if (downloaded != that.downloaded) {
            return false;
        }
        if (fileAttr != that.fileAttr) {
            return false;
        }
        if (fileCreateDate != that.fileCreateDate) {
            return false;
        }
        if (fileId != that.fileId) {
            return false;
        }
        if (fileModDate != that.fileModDate) {
            return false;
        }
        if (fileSize != that.fileSize) {
            return false;
        }
        if (fileVersion != that.fileVersion) {
            return false;
        }
        if (folder != that.folder) {
            return false;
        }
        if (networkType != that.networkType) {
            return false;
        }
        if (notAfter != that.notAfter) {
            return false;
        }
        if (notBefore != that.notBefore) {
            return false;
        }
        if (onDemand != that.onDemand) {
            return false;
        }
        if (parentId != that.parentId) {
            return false;
        }
        if (read != that.read) {
            return false;
        }
        if (description != null ? !description.equals(that.description) : that.description != null) {
            return false;
        }
        if (friendlyName != null ? !friendlyName.equals(that.friendlyName) : that.friendlyName != null) {
            return false;
        }
        if (labels != null ? !labels.equals(that.labels) : that.labels != null) {
            return false;
        }
        if (sourceFile != null ? !sourceFile.equals(that.sourceFile) : that.sourceFile != null) {
            return false;
        }
        if (systemPath != null ? !systemPath.equals(that.systemPath) : that.systemPath != null) {
            return false;
        }
        if (userNotes != null ? !userNotes.equals(that.userNotes) : that.userNotes != null) {
            return false;
        }
        if (vPathToFile != null ? !vPathToFile.equals(that.vPathToFile) : that.vPathToFile != null) {
            return false;
        }
        if (versionNo != null ? !versionNo.equals(that.versionNo) : that.versionNo != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from parentId and folds in each field with the 31 multiplier; longs become int by
        // XORing their high and low halves.
        int result = (int) (parentId ^ (parentId >>> 32));
        result = 31 * result + (folder ? 1 : 0);
        result = 31 * result + fileId;
        result = 31 * result + fileVersion;
        result = 31 * result + fileAttr;
        result = 31 * result + (int) (fileModDate ^ (fileModDate >>> 32));
        result = 31 * result + (int) (fileCreateDate ^ (fileCreateDate >>> 32));
        result = 31 * result + (vPathToFile != null ? vPathToFile.hashCode() : 0);
        result = 31 * result + (friendlyName != null ? friendlyName.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (versionNo != null ? versionNo.hashCode() : 0);
        result = 31 * result + (int) (notBefore ^ (notBefore >>> 32));
        result = 31 * result + (int) (notAfter ^ (notAfter >>> 32));
        result = 31 * result + contentAttr;
        result = 31 * result + (labels != null ? labels.hashCode() : 0);
        result = 31 * result + networkType;
        result = 31 * result + (sourceFile != null ? sourceFile.hashCode() : 0);
        result = 31 * result + (int) (arriveTime ^ (arriveTime >>> 32));
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + (userNotes != null ? userNotes.hashCode() : 0);
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (downloaded ? 1 : 0);
        result = 31 * result + (systemPath != null ? systemPath.hashCode() : 0);
        result = 31 * result + (onDemand ? 1 : 0);
        return result;
    }
}
