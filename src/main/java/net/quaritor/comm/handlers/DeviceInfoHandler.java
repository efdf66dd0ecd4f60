/*
 * Refreshes the device snapshot, sends the device info message back, then posts SNAPSHOT_SENT on
 * the bus.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommException;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.snapshot.Snapshot;

public class DeviceInfoHandler extends MessageHandlerBase<CommDevInfoMsg> {

    private final Snapshot snapshot;

    @Inject
    public DeviceInfoHandler(Snapshot snapshot, MessageBus messageBus) {
        super(messageBus);
        this.snapshot = snapshot;
    }

    @Override
    public void handle(CommDevInfoMsg message) throws CommException {
        try {
            snapshot.update();
            // A request is turned into its response before sending; any other message goes out
            // unchanged.
            if (message.isRequest()) {
                message.setResponse();
            }
            sendMessage(message);
            messageBus.sendMessageAsync("net.quaritor.mobicontrol.SNAPSHOT_SENT");
        } catch (Exception e) {
            throw new CommException(e);
        }

    }

    @Override
    public String toString() {
        return "DeviceInfoHandler{}";
    }
}
