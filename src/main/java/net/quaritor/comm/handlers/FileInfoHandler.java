/*
 * Passes server file-info requests to FileInfoHandlerHelper and wraps its IOException in
 * CommException. It then sends the updated message back: as a new message for a notify, otherwise
 * as a response. Responses that arrive here are ignored.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class FileInfoHandler extends MessageHandlerBase<CommFileInfoMsg> {

    private final FileInfoHandlerHelper fileInfoHandlerHelper;

    @Inject
    public FileInfoHandler(final MessageBus messageBus, final FileInfoHandlerHelper helper) {
        super(messageBus);
        this.fileInfoHandlerHelper = helper;
    }

    @Override
    public void handle(final CommFileInfoMsg message) throws CommException {
        if (message.isResponse()) {
            return;
        }
        handleInternal(message);
    }

    protected void handleInternal(final CommFileInfoMsg msg) throws CommException {
        try {
            fileInfoHandlerHelper.handle(msg);
        } catch (IOException e) {
            throw new CommException(e);
        }
        // If the helper throws, nothing is sent back.
        if (msg.isNotify()) {
            sendMessage(msg);
        } else {
            sendResponse(msg);
        }
    }
}
