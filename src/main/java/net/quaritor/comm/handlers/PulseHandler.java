/*
 * Answers each pulse by sending the same message back as a response, then posts a pulse notice on
 * the message bus asynchronously.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class PulseHandler extends MessageHandlerBase<CommMsgBase> {
    @Inject
    public PulseHandler(final MessageBus messageBus) {
        super(messageBus);
    }

    @Override
    public void handle(CommMsgBase msg) {
        sendResponse(msg);
        messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.PULSE_MSG_RECEIVED"));
    }
}
