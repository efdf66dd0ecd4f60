/*
 * Abstract base holding a map from uid to rx/tx counters, which subclasses fill in
 * collectSnapshot. getResults exposes the live map, so changes made by callers go straight into
 * the snapshot.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.datamodel;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.datacollection.item.traffic.TrafficSnapshotConstants;

public abstract class TrafficSnapshotV {

    protected final Map<Integer, ValRxTx> results;

    protected TrafficSnapshotV(final int size) {
        results = new HashMap<>(size);
    }

    public abstract void collectSnapshot();

    /**
     * An unknown uid yields ZERO_VAL instead of null.
     */
    public ValRxTx at(int uid) {
        final ValRxTx valRxTx = results.get(uid);
        return valRxTx != null ? valRxTx : TrafficSnapshotConstants.ZERO_VAL;
    }

    public Map<Integer, ValRxTx> getResults() {
        return results;
    }

    /**
     * Sums all uids except -1. For example, uids 1000 (10,5), 2000 (3,1) and -1 (100,100) give
     * (13,6).
     */
    public ValRxTx getTotal() {
        long total_rx = 0;
        long total_tx = 0;

       for (final Map.Entry<Integer, ValRxTx> trafficSnapshotEntry : getResults().entrySet()) {
           // uid -1 is excluded from the total
           if (trafficSnapshotEntry.getKey() == -1){
               continue;
           }

           ValRxTx entry = trafficSnapshotEntry.getValue();
            total_rx += entry.rx();
            total_tx += entry.tx();
       }

        return new ValRxTx(total_rx, total_tx);
    }

}
