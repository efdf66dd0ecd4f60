/*
 * Routes a binary data message to the strategy the factory picks for it and lets that strategy
 * process the message.
 */
package net.quaritor.comm.handlers;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.BinaryDataMsgHandlerFactory;
import net.quaritor.comm.BinaryDataMsgStrategy;
import net.quaritor.comm.CommBinaryDataMsg;
import net.quaritor.comm.CommException;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class BinaryMessageHandler extends MessageHandlerBase<CommBinaryDataMsg> {
    private final BinaryDataMsgHandlerFactory binaryDataMsgHandlerFactory;

    @Inject
    public BinaryMessageHandler(MessageBus messageBus, BinaryDataMsgHandlerFactory binaryDataMsgHandlerFactory) {
        super(messageBus);
        this.binaryDataMsgHandlerFactory = binaryDataMsgHandlerFactory;
    }

    @Override
    public void handle(CommBinaryDataMsg message) throws CommException {

        BinaryDataMsgStrategy strategy = binaryDataMsgHandlerFactory.create(message);
        // A null strategy means the message is dropped without error. An IOException from the
        // strategy surfaces as CommException.
        if (strategy != null) {
            try {
                strategy.processMessage(message);

            } catch (IOException e) {
                throw new CommException(e);
            }
        }
    }
}
