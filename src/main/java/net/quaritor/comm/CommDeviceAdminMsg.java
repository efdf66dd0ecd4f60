package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 *The Class CommDeviceAdminMsg.
 */
public class CommDeviceAdminMsg extends CommMsgBase {

  private String deviceId;
  private int command;

  /**
   * Instantiates a new comm device admin msg.
   *
   * @param deviceId the device id
   */
  public CommDeviceAdminMsg(String deviceId) {
    // request msg id
    super(43);
    this.deviceId = deviceId;
    // Default command for outgoing messages; deserialize overwrites it with the received value.
    this.command = 24;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean serialize(SotiDataBuffer out) throws IOException {
    // Field order must match deserialize: command, hive, subhive, entry count, device id, then an
    // empty string.
    out.writeInt(command);
    out.writeInt(0); // hive
    out.writeInt(0); // subhive
    out.writeInt(1); // entries
    out.writeString(deviceId);
    out.writeString("");
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean deserialize(SotiDataBuffer in) throws IOException {
    command = in.readInt();
    in.readInt(); // hive
    in.readInt(); // subhive
    in.readInt(); // entries
    deviceId = in.readString();
    // Read and dropped so the position stays aligned with the layout serialize writes.
    in.readString();
    return true;
  }

  @Override
  public String toString() {
    return "CommDeviceAdminMsg{"
            + "command=" + command
            + ", deviceId='" + deviceId + '\''
            + '}';
  }
}
