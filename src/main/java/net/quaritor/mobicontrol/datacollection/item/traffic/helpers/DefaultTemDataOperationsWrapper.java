/*
 * Serializes the stored diff-total traffic snapshot into a SotiDataBuffer for the current
 * interface type, then removes that snapshot from storage. When there is no snapshot, or it has no
 * results, an empty buffer is returned. Just before serialization, subclasses can adjust the
 * snapshot through calculateRemovedAppUsageIfRequired, which does nothing in this class.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficSerializer;
import net.quaritor.mobicontrol.datacollection.item.traffic.TrafficSnapshotStorage;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTemDataOperationsWrapper implements TemDataOperationsWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTemDataOperationsWrapper.class);

    private final TrafficSnapshotStorage trafficSnapshotStorage;
    private final NetworkTrafficSerializer networkTrafficSerializer;

    @Inject
    public DefaultTemDataOperationsWrapper(TrafficSnapshotStorage trafficSnapshotStorage, NetworkTrafficSerializer networkTrafficSerializer) {
        this.trafficSnapshotStorage = trafficSnapshotStorage;
        this.networkTrafficSerializer = networkTrafficSerializer;
    }

    @Override
    public SotiDataBuffer serializeTemData(NetworkInterfaceType currentInterfaceType) throws CollectorException {
        SotiDataBuffer buf = createNewBuffer();

        TrafficSnapshotV totalSnapshot = trafficSnapshotStorage.getDiffTotalSnapshot();

        // A null snapshot and an empty one both skip serialization and leave storage untouched.
        if (totalSnapshot != null && !totalSnapshot.getResults().isEmpty()) {
            try {
                // The hook runs before serializing, so any entries it adds become part of the
                // output.
                calculateRemovedAppUsageIfRequired(totalSnapshot);
                buf.append(networkTrafficSerializer.serializeCollectedData(totalSnapshot, currentInterfaceType));

                LOGGER.debug("TEM data serialization done");

                // Removal happens only after serialization and append succeed; an IOException
                // skips it, so the snapshot stays stored for the next call, and the exception is
                // rethrown as CollectorException.
                trafficSnapshotStorage.removeDiffTotalSnapshot();
            } catch (IOException e) {
                throw new CollectorException(e);
            }
        } else {
            LOGGER.debug("No TEM data to serialize");
        }

        return buf;
    }

    @Override
    public void clearTemData() {
        LOGGER.debug("Tem data is being wiped from DB");
        trafficSnapshotStorage.clear();
    }

    /**
     * Protected, so a subclass can supply the buffer.
     */
    protected SotiDataBuffer createNewBuffer() {
        return new SotiDataBuffer();
    }

    /**
     * Default hook; GenericTemDataOperationsWrapper overrides it to derive an unknown-usage entry.
     */
    protected void calculateRemovedAppUsageIfRequired(TrafficSnapshotV totalSnapshot) {
        LOGGER.debug("No need to calculate removed apps usage at time of serialization");
    }
}
