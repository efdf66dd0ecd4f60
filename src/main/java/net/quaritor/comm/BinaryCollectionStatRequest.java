/*
 * Answers a data-collection statistics request. It fetches the engine's items for data collection,
 * serializes them under the BT_DEVICE_STATS subtype through the inherited serializeCachedData, and
 * then replies to the incoming message with sendResponse.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Collection;

import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;

/**
 *  This class is responsible for sending all cached data collection readings to server.
 */
public class BinaryCollectionStatRequest extends BinaryDataStatRequest {
    private final DataCollectionEngine dataCollectionEngine;

    @Inject
    BinaryCollectionStatRequest(final CommMessageSender commMessageSender, final DataCollectionEngine dataCollectionEngine) {
        super(commMessageSender, dataCollectionEngine);
        // The engine is kept here as well as passed to the parent, because processMessage needs
        // the data-collection specific getter.
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public void processMessage(final CommBinaryDataMsg message) throws IOException {
        final Collection<CollectedItem> info = dataCollectionEngine.getCollectedItemsForDataCollection();
        // Serialization runs before sendResponse, so the cached readings are handed on before the
        // reply goes out.
        serializeCachedData(info, CommBinaryDataSubType.BT_DEVICE_STATS);
        sendResponse(message);
    }
}
