/*
 * Hooks that adjust a TrafficDiffSnapshot's result map using a TrafficSnapshotV, one for removed
 * apps and one for tethering; each implementation shown fills in only one of them.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficDiffSnapshot;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;

public interface TemCalculateDiffStrategy {

    void calculateRemovedAppsDiff(Set<Integer> installedUids, TrafficSnapshotV trafficSnapshot, TrafficDiffSnapshot snapshot);

    void calculateTetheringDiff(TrafficSnapshotV trafficSnapshot, TrafficDiffSnapshot snapshot);
}
