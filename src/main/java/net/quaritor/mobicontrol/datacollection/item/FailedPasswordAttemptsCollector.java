/*
 * Reports failed password attempts as a timestamped integer item. Each collection reads the count
 * once through the retriever's get-and-reset call, packs it with the current time into a fresh
 * buffer, and returns it with the integer type tag.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.snapshot.FailedPasswordAttemptsRetriever;

/**
 * Collect cumulative failed password attempts.
 */
public class FailedPasswordAttemptsCollector extends Collector {

    public static final int ID = -29;
    private final FailedPasswordAttemptsRetriever failedPasswordAttemptsRetriever;

    @Inject
    public FailedPasswordAttemptsCollector(final CollectionScheduleListenerFactory collectionScheduleListenerFactory,
                                           final FailedPasswordAttemptsRetriever failedPasswordAttemptsRetriever) {
        super(collectionScheduleListenerFactory);

        this.failedPasswordAttemptsRetriever = failedPasswordAttemptsRetriever;
    }

    @Override
    public CollectedData getCollectedData() {
        // The count is read exactly once per collection, so the value serialized is the same one
        // the get-and-reset call returned. Repeating the call here, for logging or checks, would
        // read a second time.
        final int failedAttempts = failedPasswordAttemptsRetriever.getAndResetCumulativeFailedPasswordAttempts();

        SotiDataBuffer sotiDataBuffer = new SotiDataBuffer();
        // Timestamp and count go into the same new buffer. The returned CollectedData carries that
        // buffer with COLLECTION_TYPE_INT.
        DataCollectionUtils.serializeTimeAndInt(failedAttempts, sotiDataBuffer);

        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, sotiDataBuffer);
    }

}
