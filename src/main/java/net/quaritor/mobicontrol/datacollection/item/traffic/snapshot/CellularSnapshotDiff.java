/*
 * Plugs cellular traffic into the shared snapshot diff cycle: the base class drives collection,
 * baseline storage and diff computation, and this subclass only decides which snapshot is created,
 * by asking the factory for a cellular one. As a singleton, one instance and its synchronized
 * update are shared by every injection point.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.snapshot;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.datacollection.item.traffic.TrafficSnapshotStorage;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.factory.TrafficSnapshotFactory;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.TemCalculateDiffStrategy;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

/**
 * Snapshot diff for cellular traffic.
 */
@Singleton
public class CellularSnapshotDiff extends SnapshotDiffBase {

    /**
     * Source of the snapshot used by each update or refresh; the base class collects it after
     * createSnapshot returns.
     */
    private final TrafficSnapshotFactory trafficSnapshotFactory;

    @Inject
    public CellularSnapshotDiff(final TrafficSnapshotStorage trafficSnapshotStorage, final TrafficSnapshotFactory trafficSnapshotFactory,
                                final TemCalculateDiffStrategy temCalculateDiffStrategy, final DatabaseHelper databaseHelper) {

        super(trafficSnapshotStorage, temCalculateDiffStrategy, databaseHelper);

        this.trafficSnapshotFactory = trafficSnapshotFactory;
    }

    @Override
    protected TrafficSnapshotV createSnapshot() {
        // The returned snapshot is filled in afterwards by the base class through collectSnapshot.
        return trafficSnapshotFactory.createCellularSnapshot();
    }
}
