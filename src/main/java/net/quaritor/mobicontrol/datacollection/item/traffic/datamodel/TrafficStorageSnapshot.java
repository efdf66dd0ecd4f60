/*
 * Concrete TrafficDiffSnapshot that adds no behavior; TrafficSnapshotStorage uses it for loaded
 * and accumulated snapshots.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.datamodel;

public class TrafficStorageSnapshot extends TrafficDiffSnapshot  {

    public TrafficStorageSnapshot(int size) {
        super(size);
    }


}
