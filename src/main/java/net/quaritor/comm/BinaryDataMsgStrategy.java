/*
 * Base for binary data message handlers. Subclasses implement processMessage, and the shared
 * helpers send replies through the injected CommMessageSender. genericProcessMessage is the common
 * path for acknowledgements that remove cached data from a DataCollectionEngine.
 */
package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.util.DateTimeUtils;

/**
 *  Binary data message handler 
 */
public abstract class BinaryDataMsgStrategy {
	private final CommMessageSender commMessageSender;

    BinaryDataMsgStrategy(final CommMessageSender commMessageSender) {
        this.commMessageSender = commMessageSender;
    }

    public abstract void processMessage(CommBinaryDataMsg message) throws IOException;

    protected void sendMessage(CommBinaryDataMsg message) {
        commMessageSender.sendMessage(message);
    }

    /**
     * Drops the binary payload first, so the reply carries no data. Only a request is turned into
     * a response and sent back; any other message is not sent at all.
     */
    protected void sendResponse(CommBinaryDataMsg message) {
        message.clearBinaryContext();
        if (message.isRequest()) {
            message.setResponse();
            sendMessage(message);
        }
    }

    /**
     * Reads the header from the payload in this order: type id (int), Windows time (long),
     * sequence number (int), and for TEM messages a rule id (int). The sequence number is read
     * only to advance the position; ruleId stays 0 when isTem is false.
     */
    protected void genericProcessMessage(final DataCollectionEngine dce, CommBinaryDataMsg message, boolean isTem) throws IOException {
        SotiDataBuffer data = message.getBinary();
        // Rewinds to 0 so the header is read from the start, whatever the buffer's earlier
        // position was.
        data.setPosition(0);
        int TypeId = data.readInt();
        long dateTow = data.readLong();
        int seqNum = data.readInt();

        int ruleId = 0;
        if (isTem) {
            ruleId = data.readInt();
        }
        // the date is the Windows time of the values' header; the values are stored with their time in ms
        dce.removeData(TypeId, ruleId, DateTimeUtils.convertWindowsTimeToUnixTime(dateTow));
        sendResponse(message);
    }
}
