package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Set;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * File info message.
 * This is a container holding necessary info about one file like attributes, name and etc
 */
public class CommFileInfoMsg extends CommMsgBase {

    // info about the file, including its attributes
    private FileInfo fileInfo;
    // contains name of the file
    private String fileName;
    // Flags sent from the server.
    private Set<ServerFlag> flags;

    private final Environment fileSystem;
    // points to the configuration settings value
    private final SettingsStorage settingsStorage;

    private String extraInfo;

    private long availSpace;

    /**
     * Constructor for request.
     *
     * @param fs the fs
     * @param settingsStorage the settings storage
     */
    @Inject
    public CommFileInfoMsg(Environment fs, SettingsStorage settingsStorage) {
        super(30);
        this.fileName = "";
        this.extraInfo = "";
        fileSystem = fs;
        flags = ServerFlag.fromInteger(0);
        this.settingsStorage = settingsStorage;
    }

    /**
     * Instantiates a new comm file info msg.
     *
     * @param fName the f name
     * @param mode the mode
     * @param fInfo the f info
     * @param fs the fs
     * @param settingsStorage the settings storage
     */
    CommFileInfoMsg(String fName, int mode, FileInfo fInfo, Environment fs, SettingsStorage settingsStorage) {
        super(30);
        fileName = fName;
        // The mode value is decoded into the flag set; FLAGS_FILE_LENGTH_64_BITS in it selects the
        // size width.
        flags = ServerFlag.fromInteger(mode);
        fileInfo = fInfo;
        fileSystem = fs;
        this.settingsStorage = settingsStorage;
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

    /**
     * Java millisecond time goes on the wire as Windows time; deserializeTime converts it back.
     */
    private static void serializeTime(long time, SotiDataBuffer out) {
        final long timeLong = DateTimeUtils.convertJavaTimeToWindowsTime(time);
        out.writeLong(timeLong);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(45);
        sb.append("CommFileInfoMsg{");
        sb.append("flags=");
        for (ServerFlag sf : flags) {
            sb.append(sf);
            sb.append(", ");
        }
        sb.append(", fileName='").append(fileName);
        sb.append(", fileInfo=").append(fileInfo);
        return sb.toString();
    }

    @Override
    protected boolean serialize(SotiDataBuffer out) throws IOException {
        // fileInfo must be set before serializing, by the second constructor, setFileInfo or
        // deserialize. The request constructor leaves it null.
        out.writeString(fileName);
        out.writeInt(ServerFlag.toInt(flags));
        out.writeInt(fileInfo.getAttributes());
        // The size width follows FLAGS_FILE_LENGTH_64_BITS, and deserialize uses the same test, so
        // both sides must agree on the flag.
        if (isFileSize64Bits()) {
            // file size will always fit in long for us
            out.writeLong(fileInfo.getFileSize());
        } else {
            // The narrowing cast keeps only the low 32 bits, so 4,294,967,297 becomes 1.
            out.writeInt((int) fileInfo.getFileSize());
        }

        serializeTime(fileInfo.getModificationTime(), out);
        serializeTime(fileInfo.getCreationTime(), out);

        // available space is always written little endian
        final boolean savedByteOrder = out.isBigEndian();
        out.setBigEndian(false);
        out.writeLong(availSpace);
        out.setBigEndian(savedByteOrder);

        // Optional trailing field: written only when non-empty and read only if bytes remain, so
        // an empty value round-trips as empty.
        if (!StringUtils.isEmpty(extraInfo)) {
            out.writeString(extraInfo);
        }
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer in) throws IOException {
        fileName = in.readString();
        // A null or empty name is rejected before any further field is read.
        if (fileName == null || fileName.length() == 0) {
            throw new IOException("wrong fileName:" + fileName);
        }

        // Flags must be decoded before the size, because they decide whether it takes 4 or 8
        // bytes.
        flags = ServerFlag.fromInteger(in.readInt());
        final int fileAttributes = in.readInt();
        long fileSize;

        if (isFileSize64Bits()) {
            fileSize = in.readLong();
        } else {
            fileSize = in.readInt();
        }

        final long modificationTime = deserializeTime(in);
        final long creationTime = deserializeTime(in);

        final boolean savedByteOrder = in.isBigEndian();
        in.setBigEndian(false);
        availSpace = in.readLong();
        in.setBigEndian(savedByteOrder);

        // The received name is mapped to a local path before the FileInfo is built.
        String realFileName = getFullFileName();

        fileInfo = new FileInfo(realFileName, fileAttributes, fileSize, modificationTime, creationTime);

        extraInfo = (in.available() > 0) ? in.readString() : "";

        return true;
    }

    /**
     * Gets the file info.
     *
     * @return the file info
     */
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Populate the fileInfo with file details given by path name.
     */
    public void setFileInfo(String fullPath) {
        // Attributes, size and times are read from the local file at this path.
        fileInfo = FileInfo.getFileInfo(fullPath, settingsStorage);
    }

    /**
     * Is this info used for reading or writing.
     *
     * @return True if this structure contains info only prepared for reading.
     */
    public boolean isForRead() {
        // Any message without FLAGS_SET_WFD counts as a read.
        return !flags.contains(ServerFlag.FLAGS_SET_WFD);
    }

    /**
     * Gets the full file name.
     *
     * @return the full file name
     */
    public String getFullFileName() {
        return fileSystem.getRealPath(fileName);
    }

    /**
     * Gets the file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Adds the flag.
     *
     * @param flag the flag
     */
    public void addFlag(ServerFlag flag) {
        if (!flags.contains(flag)) {
            flags.add(flag);
        }
    }

    /**
     * Removes the flag.
     *
     * @param flag the flag
     */
    public void removeFlag(ServerFlag flag) {
        flags.remove(flag);
    }

    /**
     * Checks for flag.
     *
     * @param flag the flag
     * @return true, if successful
     */
    public boolean hasFlag(ServerFlag flag) {
        return flags.contains(flag);
    }

    /**
     * Method that adds available space value to the available space field
     */
    public void setAvailableSpace(long availSpace) {
        this.availSpace = availSpace;
    }

    /**
     * Checks if is file size 64 bits.
     *
     * @return true, if is file size 64 bits
     */
    private boolean isFileSize64Bits() {
        return flags.contains(ServerFlag.FLAGS_FILE_LENGTH_64_BITS);
    }
}
