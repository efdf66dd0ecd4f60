/*
 * Handles the acknowledgement of TEM statistics. genericProcessMessage is called with isTem true,
 * so a rule id is read after the sequence number and passed to removeData with the type id and
 * time. The reply follows the same request-only rule as the plain statistics handler.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.util.Assert;

public class BinaryDataTemStatReceived extends BinaryDataMsgStrategy {

    private final DataCollectionEngine dataCollectionEngine;

    @Inject
    public BinaryDataTemStatReceived(final CommMessageSender commMessageSender, final DataCollectionEngine dataCollectionEngine) {
        super(commMessageSender);
        Assert.notNull(dataCollectionEngine, "dataCollectionEngine parameter can't be null.");
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public void processMessage(CommBinaryDataMsg message) throws IOException {
        //clean up the cache here
        genericProcessMessage(dataCollectionEngine, message, true);
    }

}
