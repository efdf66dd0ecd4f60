/*
 * Injectable factory that builds cellular snapshots ready for collection. Each call creates a new
 * TrafficCellularSnapshot with map capacity 100 and the injected type retriever. It then hands
 * that snapshot the single injected collector, which every snapshot it creates shares.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.factory;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficCellularSnapshot;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TrafficSnapshotCollector;
import net.quaritor.mobicontrol.network.ConnectivityManagerTypeRetriever;

public class GenericTrafficSnapshotFactory implements TrafficSnapshotFactory {

    private final TrafficSnapshotCollector trafficSnapshotCollector;
    private final ConnectivityManagerTypeRetriever connectivityManagerTypeRetriever;

    @Inject
    public GenericTrafficSnapshotFactory(final TrafficSnapshotCollector trafficSnapshotCollector,
                                         final ConnectivityManagerTypeRetriever connectivityManagerTypeRetriever) {
        
        this.trafficSnapshotCollector = trafficSnapshotCollector;
        this.connectivityManagerTypeRetriever = connectivityManagerTypeRetriever;
    }

    @Override
    public TrafficCellularSnapshot createCellularSnapshot() {
        TrafficCellularSnapshot snapshot = new TrafficCellularSnapshot(100, connectivityManagerTypeRetriever);
        // init must run before the snapshot is returned, because collectSnapshot dereferences the
        // collector. The returned reference is the same object, so it is ignored.
        snapshot.init(this.trafficSnapshotCollector);
        return snapshot;
    }
}
