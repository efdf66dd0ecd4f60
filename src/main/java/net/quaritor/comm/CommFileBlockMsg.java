package net.quaritor.comm;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;

/**
 * File data message. This is a container for specific part of data from a file
 */
public class CommFileBlockMsg extends CommMsgBase {

    /**
     * Flag bits occupy the high 16 bits of the packed status word.
     */
    public static final int SYNC_FLAGS_PACKAGE = 0x0001;
    public static final int SYNC_FLAGS_USE_TEMP_FILE = 0x0002;
    public static final int SYNC_FLAGS_CONTENT = 0x0004;
    private static final int HEXADECIMAL_16BITS = 16;
    public static final int HEXADECIMAL_FFFF = 0xFFFF;
    /**
     * Result codes occupy the low 16 bits of the packed status word.
     */
    public static final int SYNC_RESULT_STATUS_FILEBLOCK_LAST = 200;
    public static final int SYNC_RESULT_STATUS_NO_MORE_FILES = 201;
    public static final int SYNC_RESULT_STATUS_UPLOAD = 202;
    public static final int SYNC_RESULT_ERROR_FILE_IO = 5;
    public static final String TEMPORARY_EXTENTION = Constants.RX_TEMP_EXT;
    // file name on the server.
    private String fileName = "";
    // file name in file system
    private String realFileName = "";
    // offset of the block
    private int fileOffset;
    // block data
    private SotiDataBuffer data = new SotiDataBuffer();
    // additional flags, a combination of the SYNC_FLAGS_* values
    private int flags;
    private int cmd;
    // when this flag is true, realFileName has been obtained from calling
    // fileSystem.getRealPath
    private boolean isRealFileNameSet = true;
    private final Environment fileSystem;
    private int fileId;
    private int fileVersion;
    private int totalBlocks;

    /**
     * Instantiates a new comm file block msg.
     *
     * @param mode the mode
     * @param fName the f name
     * @param off the off
     * @param fileId the file id
     * @param fileVersion the file version
     * @param totalBlocks the total blocks
     * @param buf the buf
     * @param fs the fs
     */
    CommFileBlockMsg(
            int mode,
            String fName,
            int off,
            int fileId,
            int fileVersion,
            int totalBlocks,
            SotiDataBuffer buf,
            Environment fs
    ) {
        super(25);
        setStatus(mode);
        fileName = fName;
        fileOffset = off;
        data = buf;
        this.fileId = fileId;
        this.fileVersion = fileVersion;
        this.totalBlocks = totalBlocks;
        fileSystem = fs;
        isRealFileNameSet = false;
    }

    /**
     * Instantiates a new comm file block msg.
     *
     * @param fs the fs
     */
    @Inject
    public CommFileBlockMsg(Environment fs) {
        super(25);
        fileSystem = fs;
    }

    /**
     * Gets the real file name.
     *
     * @return the real file name
     */
    public String getRealFileName() {
        // Resolved lazily from the server name. If getRealPath returns null, the flag stays false
        // and the next call tries again.
        if (!isRealFileNameSet) {
            realFileName = fileSystem.getRealPath(fileName);
            if (realFileName != null) {
                isRealFileNameSet = true;
            }
        }
        return realFileName;
    }

    /**
     * Returns tmp file name.
     *
     * @return the tmp file name
     */
    public String getTmpFileName() {
        return getRealFileName() + TEMPORARY_EXTENTION;
    }

    /**
     * Sets the offset.
     *
     * @param offset the new offset
     */
    public void setOffset(int offset) {
        fileOffset = offset;
    }

    /**
     * Sets the buffer.
     *
     * @param buf the new buffer
     */
    public void setBuffer(SotiDataBuffer buf) {
        data = buf;
    }

    /**
     * Sets the status.
     *
     * @param mode the new status
     */
    public final void setStatus(int mode) {
        // Splits one status word into the two halves. Only the low 16 bits of each survive a round
        // trip through getStatus.
        cmd = getCommandFromResult(mode);
        flags = getFlagsFromStatus(mode);
    }

    /**
     * Gets the offset.
     *
     * @return the offset
     */
    public int getOffset() {
        return fileOffset;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public int getStatus() {
        return buildStatus(flags, cmd);
    }

    /**
     * Gets the length of the data buffer.
     *
     * @return the data length
     */
    public int getDataLength() {
        // data can be null if a null buffer was passed in; its length is then reported as zero.
        if (data == null) {
            return 0;
        }

        return data.getLength();
    }

    /**
     * Gets the buffer.
     *
     * @return the buffer
     */
    public SotiDataBuffer getBuffer() {
        return data;
    }

    /**
     * Returns the same field as getOffset.
     */
    public int getCurrentBlock() {
        return fileOffset;
    }

    public int getTotalBlocks() {
        return totalBlocks;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public void setRealFileName(String realFileName) {
        this.realFileName = realFileName;
        // Passing null makes the next getRealFileName resolve the name through the environment.
        if (Optional.fromNullable(realFileName).isPresent()) {
            isRealFileNameSet = true;
        } else {
            isRealFileNameSet = false;
        }
    }

    public boolean isContentBlockMessage() {
        return (flags & CommFileBlockMsg.SYNC_FLAGS_CONTENT) != 0;
    }

    public int getCommand() {
        return cmd;
    }

    public int getFlags() {
        return flags;
    }

    private static int buildStatus(int flags, int cmd) {
        // cmd goes in the low half and flags in the high half. For example, flags 0x0004 with cmd
        // 200 (0xC8) give 0x000400C8. This is a rotation rather than a shift, so flag bits above
        // 16 would wrap into the low half.
        return (cmd & HEXADECIMAL_FFFF | Integer.rotateLeft(flags, HEXADECIMAL_16BITS));
    }

    private static int getFlagsFromStatus(int status) {
        // Rotating right by 16 brings the high half down, and the mask drops the former low half.
        // For example, 0x000400C8 gives 0x0004.
        return Integer.rotateRight(status, HEXADECIMAL_16BITS) & HEXADECIMAL_FFFF;
    }

    private void serializeFileBlock(SotiDataBuffer out) throws IOException {
        out.writeString(this.fileName);
        out.writeInt(this.fileOffset);
        out.writeBuffer(this.data);
    }

    private void serializeContentBlock(SotiDataBuffer out) throws IOException {
        out.writeInt(this.fileOffset);
        out.writeBuffer(this.data);
        out.writeInt(this.fileId);
        out.writeInt(this.fileVersion);
        out.writeInt(this.totalBlocks);
    }

    @Override
    protected boolean serialize(SotiDataBuffer out) throws IOException {
        out.writeInt(buildStatus(flags, cmd));
        // Both layouts start with the status word. Content blocks carry no name but add file id,
        // version and total blocks; file blocks carry the server name.
        if (isContentBlockMessage()) {
            serializeContentBlock(out);
        } else {
            serializeFileBlock(out);
        }
        return true;
    }

    private void deserializeContentBlock(SotiDataBuffer in) throws IOException {
        fileOffset = in.readInt();
        data = in.readBuffer();
        fileId = in.readInt();
        fileVersion = in.readInt();
        totalBlocks = in.readInt();
    }

    private void deserializeFileBlock(SotiDataBuffer in) throws IOException {
        this.fileName = in.readString();
        fileOffset = in.readInt();
        data = in.readBuffer();

        // A new server name arrived, so any cached real name is stale and is resolved again on the
        // next getRealFileName.
        isRealFileNameSet = false;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer in) throws IOException {

        // The status must be read first because its content flag selects the layout of the rest.
        setStatus(in.readInt());
        if (isContentBlockMessage()) {
            deserializeContentBlock(in);
        } else {
            deserializeFileBlock(in);
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("CommFileBlockMsg").append(" ");
        str.append("req:").append(isRequest()).append(" ");
        str.append("fName:").append(fileName).append(" ");
        str.append("off:").append(fileOffset).append(" ");
        str.append("blkSz:").append(data.getLength()).append(" ");
        str.append("flg:").append(flagsToString()).append(" ");
        str.append("cmd:").append(cmdToString());

        return str.toString();
    }

    private String flagsToString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFlags()).append(' ');
        if ((getFlags() & SYNC_FLAGS_PACKAGE) != 0) {
            sb.append("PACKAGE").append(' ');
        }
        if ((getFlags() & SYNC_FLAGS_USE_TEMP_FILE) != 0) {
            sb.append("TMP").append(' ');
        }
        return sb.toString();
    }

    private String cmdToString() {
        StringBuilder sb = new StringBuilder();
        sb.append(cmd);
        sb.append(' ');
        // Command 0 is shown as OK.
        if (cmd == 0) {
            sb.append("OK").append(' ');
        }
        if (cmd == SYNC_RESULT_STATUS_UPLOAD) {
            sb.append("UPLOAD").append(' ');
        }
        if (cmd == SYNC_RESULT_STATUS_FILEBLOCK_LAST) {
            sb.append("LAST").append(' ');
        }
        if (cmd == SYNC_RESULT_STATUS_NO_MORE_FILES) {
            sb.append("NO_MORE").append(' ');
        }
        return sb.toString();
    }

    /**
     * Gets the name of the file.
     *
     * @return the name of the file
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the offset.
     *
     * @param offset the new offset
     */
    public void setFileOffset(int offset) {
        fileOffset = offset;
    }

    private static int getCommandFromResult(int status) {
        // The low 16 bits hold the result code, so 0x000400C8 gives 200.
        return status & HEXADECIMAL_FFFF;
    }
}
