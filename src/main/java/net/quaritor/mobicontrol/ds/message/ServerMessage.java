/*
 * Queued notification: its event type, plus conversions to a comm notify message for a device id,
 * or a bus message.
 */
package net.quaritor.mobicontrol.ds.message;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.messagebus.Message;

public interface ServerMessage {
    String KEY_MESSAGE = "message";

    McEvent getMcEventType();

    CommNotifyMsg toNotifyMessage(String deviceId);

    Message toBusMessage();
}
