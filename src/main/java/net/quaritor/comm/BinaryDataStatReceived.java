/*
 * Handles the acknowledgement of plain data-collection statistics. genericProcessMessage is called
 * with isTem false, so no rule id is read and 0 is passed to removeData along with the type id and
 * converted time. A reply is then sent only if the message was a request.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.util.Assert;

/**
 *  Binary data message handler 
 */
public class BinaryDataStatReceived extends BinaryDataMsgStrategy {
    private final DataCollectionEngine dataCollectionEngine;

    @Inject
    BinaryDataStatReceived(final CommMessageSender commMessageSender, final DataCollectionEngine dataCollectionEngine) {
        super(commMessageSender);
        // Checks the engine once at construction, since every processMessage call hands it to
        // genericProcessMessage.
        Assert.notNull(dataCollectionEngine, "dataCollectionEngine parameter can't be null.");
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public void processMessage(CommBinaryDataMsg message) throws IOException {
        //clean up the cache here
        genericProcessMessage(dataCollectionEngine, message, false);
    }
}
