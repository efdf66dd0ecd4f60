/*
 * Remote control message exchanged in stages. Both directions use one layout: devId, user name,
 * stage, devConn, deskConn, timeout, connection type and flags, then rcToken only at stage 0, and
 * a nested extra-data buffer only when RCF_PC_COMMANDS is set. serialize clears the screen-info
 * and model-info flags before writing. getDecByte serializes the header into a scratch buffer and
 * returns the byte at offset 4, or 0 when the header is too short.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Agent remote control message.
 */
public class CommRCMsg extends CommMsgBase {
    public static final int ID = 100;
    private static final int DEC_BYTE_POSITION = 4;

    private int timeout;
    private int flags;
    private String devId;
    private int devConn;
    private String userName;
    private int deskConn;
    private int connectionType;
    private int stage;
    private SotiDataBuffer extraData;

    private String rcToken;

    /**
     * Strings start empty rather than null, so serialize can write them before any setter runs;
     * flags start as RCF_NONE (0).
     */
    @Inject
    public CommRCMsg() {
        super(ID);
        devId = "";
        userName = "";
        flags = RcFlags.RCF_NONE.getValue();
        rcToken = "";
    }

    public SotiDataBuffer getExtraData() {
        return extraData;
    }

    public void setExtraData(final SotiDataBuffer extraData) {
        this.extraData = extraData;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setConnectionType(final int connectionType) {
        this.connectionType = connectionType;
    }

    public void setStage(final int stage) {
        this.stage = stage;
    }

    /**
     * Advances the stage counter; stage 0 is the only stage that carries rcToken.
     */
    public void increaseStage() {
        this.stage++;
    }

    public int getFlags() {
        return flags;
    }

    public boolean hasFlag(final RcFlags rcFlag) {
        // True only when every bit of the given flag is set; for RCF_NONE (0) it is always true.
        return (flags & rcFlag.getValue()) == rcFlag.getValue();
    }


    /**
     * -1 never equals 0, so a later serialize leaves the token out.
     */
    public void discardStage() {
        stage = -1;
    }

    @Override
    public String toString() {
        return "MACommRCMsg(stage=" + stage + ")";
    }

    @Override
    public boolean serialize(final SotiDataBuffer w_buf) throws IOException {
        // Clears bits 32 and 64, so flags 114 (2+16+32+64) becomes 18. This changes the stored
        // field, not just the value written.
        flags &= ~RcFlags.RCF_SCREEN_INFO.getValue();
        flags &= ~RcFlags.RCF_MODEL_INFO.getValue();

        w_buf.writeString(devId);
        w_buf.writeString(getUserName());
        w_buf.writeInt(stage);
        w_buf.writeInt(devConn);
        w_buf.writeInt(deskConn);
        w_buf.writeInt(timeout);
        w_buf.writeInt(connectionType);
        w_buf.writeInt(flags);
        if (stage == 0) {
            w_buf.writeString(rcToken);
        }

        // Extra data is written only when RCF_PC_COMMANDS is set and a buffer is present.
        if (hasFlag(RcFlags.RCF_PC_COMMANDS)) {
            if (getExtraData() != null) {
                w_buf.writeBuffer(getExtraData());
            }
        }
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer r_buf) throws IOException {
        devId = r_buf.readString();
        setUserName(r_buf.readString());
        stage = r_buf.readInt();
        devConn = r_buf.readInt();
        deskConn = r_buf.readInt();
        timeout = r_buf.readInt();
        connectionType = r_buf.readInt();
        flags = r_buf.readInt();
        // Reset before the stage check so a message read twice keeps no token from the earlier
        // read.
        rcToken = "";

        if (stage == 0) {
            rcToken = r_buf.readString();
        }

        // Cleared first for the same reason; it is set again only when the flags say a nested
        // buffer follows.
        setExtraData(null);
        if (hasFlag(RcFlags.RCF_PC_COMMANDS)) {
            SotiDataBuffer buf = r_buf.readBuffer();
            setExtraData(buf);
        }

        return true;
    }

    public byte getDecByte() throws IOException {
        final SotiDataBuffer buffer = new SotiDataBuffer();
        getHeader().serialize(buffer);
        buffer.setPosition(0);
        // With 4 or fewer bytes available there is no byte at offset 4, so the method returns 0.
        if (buffer.available() > DEC_BYTE_POSITION) {
            return buffer.getBuffer()[DEC_BYTE_POSITION];
        } else {
            return 0;
        }
    }

    /**
     * Bit values combined in flags and tested with hasFlag.
     */
    public enum RcFlags {
        RCF_NONE(0),
        RCF_SOFT_RESET(1),
        RCF_FORCE_RC(2),
        RCF_PC_COMMANDS(16),
        RCF_SCREEN_INFO(32),
        RCF_MODEL_INFO(64);

        private final int value;

        RcFlags(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
