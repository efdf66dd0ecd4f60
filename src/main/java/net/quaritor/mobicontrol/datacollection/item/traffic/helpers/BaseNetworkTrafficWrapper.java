/*
 * Shared base that reads per-uid and tethering byte counters from TrafficInfo; the per-uid reads
 * pass through wrap, so a negative reading becomes 0.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import net.quaritor.mobicontrol.hardware.TrafficInfo;

abstract class BaseNetworkTrafficWrapper implements NetworkTrafficWrapper {
    protected final TrafficInfo trafficInfo;

    protected BaseNetworkTrafficWrapper(TrafficInfo trafficInfo) {
        this.trafficInfo = trafficInfo;
    }

    @Override
    public long getUidRxBytes(int uid) {
        return wrap(trafficInfo.trafficStatsGetUidRxBytes(uid));
    }

    @Override
    public long getUidTxBytes(int uid) {
        return wrap(trafficInfo.trafficStatsGetUidTxBytes(uid));
    }

    /**
     * Tethering counters skip wrap, so a negative reading reaches callers;
     * GenericTrafficSnapshotCollector then drops it.
     */
    @Override
    public long getTetheringRxTotal() {
        return trafficInfo.trafficStatsGetTetheringRxBytes();
    }

    @Override
    public long getTetheringTxTotal() {
        return trafficInfo.trafficStatsGetTetheringTxBytes();
    }

    /**
     * Clamps a negative counter, e.g. -1, to 0; values of zero or above pass through unchanged.
     */
    protected static long wrap(long input) {
        return input < 0 ? 0 : input;
    }
}
