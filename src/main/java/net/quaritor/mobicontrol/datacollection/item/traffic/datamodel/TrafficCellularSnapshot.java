/*
 * Cellular traffic snapshot that fills its per-uid map through a TrafficSnapshotCollector, passing
 * the map, an empty string and the mobile connectivity type. init must run before collectSnapshot,
 * because the collector field starts out null.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.datamodel;

import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TrafficSnapshotCollector;
import net.quaritor.mobicontrol.network.ConnectivityManagerTypeRetriever;

public class TrafficCellularSnapshot extends TrafficSnapshotV {

    private final ConnectivityManagerTypeRetriever connectivityManagerTypeRetriever;
    private TrafficSnapshotCollector trafficSnapshotCollector;

    public TrafficCellularSnapshot(int size, ConnectivityManagerTypeRetriever typeRetriever) {
        super(size);
        connectivityManagerTypeRetriever = typeRetriever;
    }

    /**
     * Returns this so that creation and wiring can be chained.
     */
    public TrafficCellularSnapshot init(final TrafficSnapshotCollector trafficSnapshotCollector) {

        this.trafficSnapshotCollector = trafficSnapshotCollector;

        return this;
    }

    @Override
    public void collectSnapshot() {
        trafficSnapshotCollector.collectSnapshot(getResults(), "", connectivityManagerTypeRetriever.getTypeMobile());
    }
}
