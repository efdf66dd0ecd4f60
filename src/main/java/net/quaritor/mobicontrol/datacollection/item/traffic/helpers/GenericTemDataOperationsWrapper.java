/*
 * Before serialization, files any cellular usage not covered by the snapshot total under pseudo
 * uid -100.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficSerializer;
import net.quaritor.mobicontrol.datacollection.item.traffic.TrafficSnapshotStorage;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;

public class GenericTemDataOperationsWrapper extends DefaultTemDataOperationsWrapper {

    @Inject
    public GenericTemDataOperationsWrapper(TrafficSnapshotStorage trafficSnapshotStorage, NetworkTrafficSerializer networkTrafficSerializer) {
        super(trafficSnapshotStorage, networkTrafficSerializer);
    }

    @Override
    protected void calculateRemovedAppUsageIfRequired(TrafficSnapshotV totalSnapshot) {
        Map<Integer, ValRxTx> results = totalSnapshot.getResults();
        // -1 is the cellular sum pseudo uid, -100 the unknown one
        final ValRxTx cellSum = results.get(-1);

        if (cellSum != null) {
            // Example: a cellular sum of 1000 and a snapshot total of 800 give 200 under -100; a
            // zero or negative remainder, or a missing -1 entry, adds nothing and leaves any
            // existing -100 in place.
            final ValRxTx uninstalledApps = cellSum.subtract(totalSnapshot.getTotal());
            if (uninstalledApps.total() > 0) {
                results.put(-100, uninstalledApps);
            }
        }
    }
}
