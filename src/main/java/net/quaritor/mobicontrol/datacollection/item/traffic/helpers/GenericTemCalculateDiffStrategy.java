/*
 * Folds the tethering diff into the cellular sum when the current snapshot still holds tethering
 * data, and otherwise discards the tethering entry; removed apps are not adjusted.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficDiffSnapshot;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;

public class GenericTemCalculateDiffStrategy implements TemCalculateDiffStrategy {
    @Override
    public void calculateTetheringDiff(TrafficSnapshotV trafficSnapshot, TrafficDiffSnapshot snapshot) {
        final Map<Integer, ValRxTx> results = snapshot.getResults();
        // -5 is the tethering pseudo uid, -1 the cellular sum
        final ValRxTx tetheringUsage = results.get(-5);

        // Zero or missing tethering usage leaves both entries as they are.
        if (tetheringUsage != null && tetheringUsage.total() > 0) {
            // Example: a tethering diff of 200 and a -1 diff of 1000 become -1 = 1200 while -5
            // stays; the -1 entry is expected to be present.
            if (trafficSnapshot.getResults().containsKey(-5)) {
                final ValRxTx deviceUsage = results.get(-1);
                results.put(-1, deviceUsage.add(tetheringUsage));
            } else {
                results.remove(-5);
            }
        }
    }

    @Override
    public void calculateRemovedAppsDiff(Set<Integer> installedUids, TrafficSnapshotV trafficSnapshot, TrafficDiffSnapshot snapshot) {
        // do nothing
    }
}
