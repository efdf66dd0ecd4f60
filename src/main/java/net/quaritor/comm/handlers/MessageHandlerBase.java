package net.quaritor.comm.handlers;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.MessageHandler;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.remotecontrol.RemoteControlTransport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for message handlers.
 */
public abstract class MessageHandlerBase<T extends CommMsgBase> implements RemoteControlTransport, MessageHandler<T> {
    protected static final long BYTES_IN_KB = 1024;
    /**
     * 8192 bytes; FileInfoHandlerHelper uses it to adjust reported file sizes.
     */
    protected static final int SYNC_FILE_BLOCK_SIZE = 8 * 1024;
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageHandlerBase.class);

    /**
     * Set on each handle() call; sendMessage and sendBuffer require handle() to have run first.
     */
    private CommClient commClient;

    protected final MessageBus messageBus;

    protected MessageHandlerBase(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    /**
     * Sets the message as a response and sends it back to server.
     *
     * @param msg Response message.
     */
    public void sendResponse(final CommMsgBase msg) {
        // Marks the message as a response before sending.
        msg.setResponse();
        this.sendMessage(msg);
    }

    public void sendMessage(final CommMsgBase msg) {
        commClient.getCommMessageSender().sendMessage(msg);
    }

    @Override
    public String toString() {
        return "MessageHandlerBase{}";
    }

    @Override
    public void sendBuffer(final SotiDataBuffer buf) {
        commClient.getCommMessageSender().sendBuffer(buf);
    }

    /**
     * CommException is logged and swallowed, and no received notification follows; other
     * exceptions propagate.
     */
    @Override
    public void handle(T message, CommClient commClient) {
        this.commClient = commClient;
        try {
            handle(message);
            sendMessageReceivedMessage(message.getType());
        } catch (CommException e) {
            LOGGER.error("message {} failed", message, e);
        }
    }

    private void sendMessageReceivedMessage(int type){
        // Types 25 and 30 never post the received notification.
        if(type != 25 && type != 30){
            // if message has been processed, then this is a indication that connection with
            // MDM server is established.
            messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.comm.COMMGR_MESSAGE_RECEIVED"));
        }
    }

    /**
     * Override this method if you need to do some cleanup, when transport is no longer available.
     */
    @Override
    public void detach() {
    }

    protected abstract void handle(T message) throws CommException;
}
