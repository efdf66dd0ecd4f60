package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.util.NumberUtils;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 * Message with info about directory.
 */
public class CommDirectoryInfo extends CommMsgBase {

    // Query directory with a 32-bit size field in the DIR_INFO. This is the
    // default
    public static final int QUERY_DIRECTORY = 0;

    public static final int QUERY_DIRECTORY_LAST = 1;
    // Query all files in the directory. The response contains the DIR_INFO, a
    // count of the
    // FILE_INFO items, and then the list of FILE_INFO items.
    public static final int QUERY_FILES = 2;

    // Query directory with a 64-bit size field in the DIR_INFO.
    public static final int QUERY_DIRECTORY_64_BITS = 3;
    public static final int QUERY_DIRECTORY_LAST_64_BITS = 4;

    // Query all files in the directory. The response contains the DIR_INFO, a
    // count of the
    // FILE_INFO items, and then the list of FILE_INFO items. The file size
    // fields in the FILE_INFO are 64-bit.
    public static final int QUERY_FILES_64_BITS = 5;

    private final Environment environment;
    private final SettingsStorage settingsStorage;
    private int msgType;
    private String dirName = "";
    private FolderInfo folder;
    private long availSpace;

    /**
     * Constructor for requesting server
     *
     * @param fs the fs
     */
    @Inject
    public CommDirectoryInfo(Environment fs, SettingsStorage settingsStorage) {
        super(31);
        this.environment = fs;
        // Starts as an empty folder so serialize and toString work before updateFolder is called.
        this.folder = new FolderInfo("");
        this.settingsStorage = settingsStorage;
    }

    @Override
    protected boolean serialize(SotiDataBuffer out) throws IOException {
        out.writeInt(msgType);
        out.writeString(dirName);
        // Available space is always written little endian whatever the buffer's order. The
        // previous order is restored so the file list after it uses that order.
        final boolean savedByteOrder = out.isBigEndian();
        out.setBigEndian(false);
        out.writeLong(availSpace);
        out.setBigEndian(savedByteOrder);

        serializeFiles(out);
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer in) throws IOException {
        msgType = in.readInt();
        dirName = in.readString();
        final boolean savedByteOrder = in.isBigEndian();
        in.setBigEndian(false);
        availSpace = in.readLong();
        in.setBigEndian(savedByteOrder);

        // The count precedes the entries; zero gives an empty folder.
        final int fileCount = in.readInt();
        folder = deserializeFiles(fileCount, in);

        return true;
    }

    /**
     * Gets the directory query type.
     *
     * @return Subtype of message QUERY_DIRECTORY, QUERY_DIRECTORY_LAST,
     * QUERY_FILES, QUERY_DIRECTORY_64_BITS, QUERY_FILES_64_BITS
     */
    public int getSubType() {
        return msgType;
    }

    @Override
    public String toString() {
        return String.format("%s [%s] [%s]", "CommDirectoryInfo", dirName, getTypeName()) + folder.toString();
    }

    /**
     * Unknown values produce a text with the number instead of failing, so toString works for any
     * received type.
     */
    private String getTypeName() {
        String result;
        switch (msgType) {
            case QUERY_DIRECTORY:
                result = "QUERY_DIRECTORY";
                break;
            case QUERY_FILES:
                result = "QUERY_FILES";
                break;
            case QUERY_DIRECTORY_64_BITS:
                result = "QUERY_DIRECTORY_64_BITS";
                break;
            case QUERY_FILES_64_BITS:
                result = "QUERY_FILES_64_BITS";
                break;
            case QUERY_DIRECTORY_LAST:
                result = "QUERY_DIRECTORY_LAST";
                break;
            case QUERY_DIRECTORY_LAST_64_BITS:
                result = "QUERY_DIRECTORY_LAST_64_BITS";
                break;
            default:
                result = String.format("Type name is unknown [%d]", msgType);
        }
        return result;
    }

    private static void serializeTime(long time, SotiDataBuffer out) {
        // Java millisecond time goes on the wire as Windows time; deserializeTime converts it
        // back.
        final long timeLong = DateTimeUtils.convertJavaTimeToWindowsTime(time);
        out.writeLong(timeLong);
    }

    private void serializeFiles(SotiDataBuffer out) throws IOException {
        List<FileInfo> fileList = folder.getFiles();
        final int size = fileList.size();
        out.writeInt(size);

        for (FileInfo fi : fileList) {
            serializeFileInfo(out, fi);
        }
    }

    /**
     * Extract time.
     *
     * @param in the in
     * @return the time in unix format
     * @throws IOException
     */
    private static long deserializeTime(SotiDataBuffer in) throws IOException {
        long ms = in.readLong();
        return DateTimeUtils.convertWindowsTimeToUnixTime(ms);
    }

    private FileInfo deserializeFileInfo(SotiDataBuffer in) throws IOException {
        FileInfo fi;

        String name = in.readString();

        if (isResponse()) {
            long fileSize;
            int attr;

            // The 64-bit layout has a padding int before the attributes, then the size as a long.
            // This must mirror serializeFileInfo.
            if (isFileSize64Bits()) {
                in.readInt(); // extra word for file size
                attr = in.readInt();
                fileSize = in.readLong();
            } else {
                attr = in.readInt();
                fileSize = in.readInt();
            }

            long timeM = deserializeTime(in);
            long timeC = deserializeTime(in);

            String pathName = new File(environment.getRealPath(dirName), name).getAbsolutePath();

            fi = new FileInfo(pathName, attr, fileSize, timeM, timeC);
        } else {
            fi =
                    new FileInfo(new File(environment.getRealPath(dirName), name).getAbsolutePath(), 0,
                            0, 0, 0);
        }
        return fi;
    }

    private void serializeFileInfo(SotiDataBuffer out, FileInfo fi) throws IOException {
        out.writeString(fi.getFileName());
        if (isResponse()) {
            if (isFileSize64Bits()) {
                // Padding int that the 64-bit read path skips.
                out.writeInt(0);
                out.writeInt(fi.getAttributes());
                out.writeLong(fi.getFileSize());
            } else {
                out.writeInt(fi.getAttributes());
                // The 32-bit layouts hold the size in one int, so sizes beyond the int range
                // cannot be carried in these modes.
                int lowInt = NumberUtils.getLowIntegerFromLong(fi.getFileSize());
                out.writeInt(lowInt);
            }
            serializeTime(fi.getModificationTime(), out);
            serializeTime(fi.getCreationTime(), out);
        }
    }

    private FolderInfo deserializeFiles(int count, SotiDataBuffer in) throws IOException {
        FolderInfo folder = new FolderInfo(dirName);

        for (int i = 0; i < count; ++i) {
            FileInfo fi;
            if (isResponse()) {
                // In a response only the name is read; size, attributes and times come from the
                // local file through FileInfo.getFileInfo.
                String resultFileName = FileUtils.addTrailingPathSeparator(environment.getRealPath(dirName));
                File file = new File(resultFileName, in.readString());
                // Files that exist but cannot be read are left out, and missing files are kept.
                // The name is already consumed, so skipping keeps the buffer aligned.
                if (!file.exists() || file.canRead()) {
                    fi = FileInfo.getFileInfo(file.getPath(), settingsStorage);
                } else {
                    continue;
                }
            } else {
                fi = deserializeFileInfo(in);
            }
            folder.add(fi);
        }

        return folder;
    }

    /**
     * Gets the full directory name.
     *
     * @return the absolute directory name
     */
    public String getAbsoluteDirectoryName() {
        return environment.getRealPath(dirName);
    }

    /**
     * Update folder.
     *
     * @param folder the folder
     */
    public void updateFolder(FolderInfo folder) {
        this.folder = folder;
    }

    /**
     * Update folder and message type.
     *
     * @param folder the folder
     */
    public void updateFolderAndMessageType(FolderInfo folder) {
        // The reply stays in the same width: a 64-bit query gets QUERY_DIRECTORY_LAST_64_BITS, any
        // other type gets QUERY_DIRECTORY_LAST.
        this.folder = folder;
        if (isFileSize64Bits()) {
            msgType = QUERY_DIRECTORY_LAST_64_BITS;
        } else {
            msgType = QUERY_DIRECTORY_LAST;
        }
    }

    /**
     * Gets the file list.
     *
     * @return the file list
     */
    public List<FileInfo> getFileList() {
        return getFolder().getFiles();
    }

    /**
     * Gets the folder.
     *
     * @return the folder
     */
    public FolderInfo getFolder() {
        return folder;
    }

    /**
     * Adds the available space.
     *
     * @param availSpace the avail space
     */
    public void addAvailableSpace(Long availSpace) {
        // Unboxing a null argument throws NullPointerException.
        this.availSpace = availSpace;
    }

    /**
     * Checks if is file size 64 bits.
     *
     * @return true, if is file size 64 bits
     */
    private boolean isFileSize64Bits() {
        // Only types 3, 4 and 5 use 64-bit sizes; QUERY_FILES (2) stays 32-bit.
        return msgType == CommDirectoryInfo.QUERY_DIRECTORY_64_BITS
                || msgType == CommDirectoryInfo.QUERY_DIRECTORY_LAST_64_BITS
                || msgType == CommDirectoryInfo.QUERY_FILES_64_BITS;
    }
}
