/*
 * Notification message carrying a notify type, a device id and a KeyValueString of details. The
 * constructors fill the config with one key/value pair, with an appended KeyValueString, or with a
 * log entry made of log text, a type number and an event code; the shortest form defaults to the
 * EVENT_LOG notify type. serialize writes the type as an int, the device id and then the
 * serialized config, and deserialize reads them back in that order into the same config object.
 */
package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Notify messages.
 */
public class CommNotifyMsg extends CommMsgBase {

    /**
     * The "type" value used when the log constructor without typeInt is called.
     */
    private static final int DEFAULT_TYPE = 2;
    /**
     * Final; getConfig returns this instance and deserialize fills it in place.
     */
    private final KeyValueString config = new KeyValueString();

    private NotifyType type;
    private String deviceId;

    public CommNotifyMsg(final String key, final String value, final String deviceId, final NotifyType type) {
        super(32);
        this.type = type;
        this.deviceId = deviceId;
        config.addString(key, value);
    }

    public CommNotifyMsg(final String log, final String deviceId, final McEvent evt, final NotifyType type) {
        super(32);
        this.type = type;
        this.deviceId = deviceId;
        config.addString("log", log);
        config.addInt("type", DEFAULT_TYPE);
        config.addInt("event", evt.toInt());
    }

    /**
     * Like the log constructor above, but the caller supplies the "type" value instead of
     * DEFAULT_TYPE.
     */
    public CommNotifyMsg(final String log, final String deviceId, final McEvent evt, final NotifyType type, final int typeInt) {
        super(32);
        this.type = type;
        this.deviceId = deviceId;
        config.addString("log", log);
        config.addInt("type", typeInt);
        config.addInt("event", evt.toInt());
    }

    public CommNotifyMsg(final String deviceId, final KeyValueString kv, final NotifyType type) {
        super(32);
        this.type = type;
        this.deviceId = deviceId;
        config.append(kv);
    }

    public CommNotifyMsg(final String log, final String deviceId, final McEvent evt) {
        this(log, deviceId, evt, NotifyType.EVENT_LOG);
    }

    @Override
    public String toString() {
        return "CommNotifyMsg [" + config.serialize() + "]";
    }

    @Override
    protected boolean serialize(final SotiDataBuffer writer) throws IOException {
        writer.writeInt(type.toInt());
        writer.writeString(deviceId);

        final String str = config.serialize();
        writer.writeString(str);
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer reader) throws IOException {
        type = NotifyType.fromInt(reader.readInt());
        deviceId = reader.readString();
        // Parses into the existing config object rather than replacing it.
        config.deserialize(reader.readString());
        return true;
    }

    public KeyValueString getConfig() {
        return config;
    }

    String getDeviceId() {
        return deviceId;
    }

    NotifyType getNotifyType() {
        return type;
    }
}
