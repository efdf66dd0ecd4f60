/*
 * Passes the agent's traffic queries straight to TrafficStats, per app uid, for mobile interfaces
 * and for all interfaces together. Tethering counters return TrafficStats.UNSUPPORTED, which is
 * -1, so callers must treat a negative count as not available rather than as bytes.
 */
package net.quaritor.mobicontrol.hardware;

import android.net.TrafficStats;

/**
 * Byte counters from {@link TrafficStats}. Android keeps no tethering counter apart from the totals, so
 * tethering reads as unsupported.
 */
public class AndroidTrafficInfo implements TrafficInfo {
    @Override
    public long trafficStatsGetUidRxBytes(final int uid) {
        // Gives TrafficStats.UNSUPPORTED when the platform keeps no counter for that uid.
        return TrafficStats.getUidRxBytes(uid);
    }

    @Override
    public long trafficStatsGetUidTxBytes(final int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    @Override
    public long trafficStatsGetMobileRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long trafficStatsGetMobileTxBytes() {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    public long trafficStatsGetTetheringRxBytes() {
        return TrafficStats.UNSUPPORTED;
    }

    @Override
    public long trafficStatsGetTetheringTxBytes() {
        return TrafficStats.UNSUPPORTED;
    }

    @Override
    public long trafficStatsGetTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long trafficStatsGetTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }
}
