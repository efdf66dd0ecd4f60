package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.snapshot.AuthenticationEncoder;

/**
 * Directory request message.
 */
public class CommDirectoryRequestMsg extends CommMsgBase {

  private final String deviceId;
  private final AuthenticationEncoder authenticationEncoder;

  /**
   * Instantiates a new comm directory request msg.
   *
   * @param deviceId the device id
   * @param authenticationEncoder the authentication encoder
   */
  @Inject
  public CommDirectoryRequestMsg(String deviceId, AuthenticationEncoder authenticationEncoder) {
    super(34);
    this.deviceId = deviceId;
    this.authenticationEncoder = authenticationEncoder;
  }

  @Override
  public String toString() {
    // The fixed type=0 matches the zero byte that serialize writes first.
    return "CommDirectoryRequestMsg [type=0, deviceId=" + deviceId + "]";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean serialize(SotiDataBuffer out) throws IOException {
    // Layout is a zero byte, then the salt bytes from the encoder, then the device id. This
    // message is only sent; deserialize rejects it with an IOException.
    out.writeByte(0);
    out.writeBytes(authenticationEncoder.getSalt());
    out.writeString(deviceId);
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean deserialize(SotiDataBuffer in) throws IOException {
    // in client mode no support needed
    throw new IOException("this method should not be called from client");
  }
}
