/*
 * Turns content sync status messages into start and end notifications on the message bus, and
 * answers the message when it is a request.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.comm.CommContentSyncMsg;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentSyncHandler extends MessageHandlerBase<CommContentSyncMsg> {

    /**
     * The block size is returned to the sender in the start response: 100 * 1024 = 102400 bytes.
     */
    private static final int MAX_BLOCK_SIZE = 100 * 1024; // 100Kb

    public static final String TOTAL_FILES = "TotalFiles";
    public static final String TOTAL_SIZE = "TotalSize";

    private static final Logger LOGGER = LoggerFactory.getLogger(ContentSyncHandler.class);

    @Inject
    public ContentSyncHandler(MessageBus messageBus) {
        super(messageBus);
    }

    /**
     * Posts to the block-transfer destination with the file count under TotalFiles and the total
     * size under TotalSize. The end notification passes zero for both.
     */
    private void postContentSyncMessage(String action, int fileNum, long totalSize) {
        MessageData data = new MessageData();
        data.putInt(TOTAL_FILES, fileNum);
        data.putLong(TOTAL_SIZE, totalSize);
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.block_transfered", action, data));
    }

    @Override
    public void handle(CommContentSyncMsg message) {
        LOGGER.debug("Got sync message with status: {}", message.getSyncStatus());
        int status = message.getSyncStatus();
        if (status == 1) {
            postContentSyncMessage("start", message.getFileCount(), message.getTotalSize());
            message.setBlockSize(MAX_BLOCK_SIZE);
        } else if (status == 2) {
            postContentSyncMessage("end", 0, 0l);
        } else {
            // Any status other than 1 or 2, such as 3, is reported through Assert with the number
            // in the text; Locale.ENGLISH fixes how that number is formatted.
            Assert.isTrue(false, String.format(Locale.ENGLISH, "unknown status flag status[%d]", status));
        }

        if (message.isRequest()) {
            sendResponse(message);
        }
    }

    @Override
    public String toString() {
        return "ContentSyncHandler{}";
    }
}
