/*
 * Answers a TEM statistics request. It collects the engine's TEM items, serializes them under
 * TEM_DEVICE_STATS and replies through sendResponse. It overrides buildMessageHeader to append
 * each record's rule id after the parent's header fields. The TEM acknowledgement path likewise
 * reads a rule id after the common type id, time and sequence number fields.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Collection;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;

/**
 * This class is responsible for sending all cached TEM readings to server.
 */
public class BinaryDataTemStatRequest extends BinaryDataStatRequest {
    private final DataCollectionEngine dataCollectionEngine;

    @Inject
    BinaryDataTemStatRequest(final CommMessageSender commMessageSender, final DataCollectionEngine dataCollectionEngine) {
        super(commMessageSender, dataCollectionEngine);
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    protected void buildMessageHeader(final SotiDataBuffer sotiDataBuffer, final CollectedDataRecord dtdItem, final int binaryContext) {
        // Super is called first so the rule id lands after the common header fields. Swapping the
        // order would shift every field the reader expects.
        super.buildMessageHeader(sotiDataBuffer, dtdItem, binaryContext);
        sotiDataBuffer.writeInt(dtdItem.getRuleId());
    }

    @Override
    public void processMessage(final CommBinaryDataMsg message) throws IOException {
        // Uses the TEM-specific getter; the collection request handler reads
        // getCollectedItemsForDataCollection instead.
        final Collection<CollectedItem> info = dataCollectionEngine.getCollectedItemsForTem();
        serializeCachedData(info, CommBinaryDataSubType.TEM_DEVICE_STATS);
        sendResponse(message);
    }

}
