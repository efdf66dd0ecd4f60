/*
 * Snapshot whose per-uid values are set directly rather than collected: update overwrites a uid's
 * entry, clear empties the map, and collectSnapshot does nothing.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.datamodel;

import java.util.Map;

public class TrafficDiffSnapshot extends TrafficSnapshotV {

    public TrafficDiffSnapshot(int size) {
        super(size);
    }

    /**
     * Replaces any earlier value for the uid rather than adding to it, and ValRxTx turns negative
     * inputs into 0.
     */
    public void update(int uid, long rx, long tx) {
        getResults().put(uid, new ValRxTx(rx, tx));
    }

    public void clear() {
        getResults().clear();
    }

    @Override
    public void collectSnapshot() {
    }

    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder();

        // Output has one line per uid in the map's iteration order.
        for (final Map.Entry<Integer, ValRxTx> entry : results.entrySet()) {
            sb.append(String.format("uid = %s, value = %s", entry.getKey(), entry.getValue()));
            sb.append(System.getProperty("line.seperator", "\n"));
        }

        return sb.toString();
    }

}
