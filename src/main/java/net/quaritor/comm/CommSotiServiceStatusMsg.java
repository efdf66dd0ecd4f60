/*
 * Service status message that sends a device id and at most one status record. addMessage builds a
 * KeyValueString with Status and, when not null, Cmd and Msg, replacing any record set earlier.
 * serialize writes an ID key-value string followed by a nested buffer that holds the record, or
 * stays empty if none was added. deserialize reads back only the device id.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Soti service status message.
 */
public class CommSotiServiceStatusMsg extends CommMsgBase {
    private static final String STATUS = "Status";
    private static final String CMD = "Cmd";
    private static final String MESSAGE = "Msg";
    private String deviceId;
    private KeyValueString statusData;

    @Inject
    public CommSotiServiceStatusMsg(final int msgType) {
        super(msgType);
        setRequest();
    }

    @Inject
    public CommSotiServiceStatusMsg(final String deviceId) {
        // Uses message type 45; other types can be passed through the int constructor.
        this(45);
        this.deviceId = deviceId;
    }

    public void addMessage(final int status, final String cmd, final String message) {
        final KeyValueString kv = new KeyValueString();
        kv.addInt(STATUS, status);
        if (cmd != null) {
            kv.addString(CMD, cmd);
        }
        if (message != null) {
            kv.addString(MESSAGE, message);
        }
        // Replaces rather than appends: after two addMessage calls only the second record remains.
        statusData = kv;
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buffer) throws IOException {
        final KeyValueString kv = new KeyValueString();
        kv.addString("ID", deviceId);
        buffer.writeString(kv.toString());

        // The nested buffer after the ID string carries the status data, if any.
        final SotiDataBuffer messageBuffer = new SotiDataBuffer();
        if (statusData != null) {
            messageBuffer.writeString(statusData.toString());
        }
        messageBuffer.rewind();
        buffer.writeBuffer(messageBuffer);
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buffer) throws IOException {
        deviceId = buffer.readString();
        return true;
    }

    @Override
    public String toString() {
        return "CommSotiServiceStatusMsg";
    }
}
