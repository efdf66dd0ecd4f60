package net.quaritor.remotecontrol;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * The channel a remote-control engine answers the server through.
 */
public interface RemoteControlTransport {
    void sendMessage(CommMsgBase msg);

    void sendBuffer(SotiDataBuffer buf);

    void detach();
}
