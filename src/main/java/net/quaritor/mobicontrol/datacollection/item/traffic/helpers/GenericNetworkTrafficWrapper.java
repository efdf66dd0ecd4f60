/*
 * Completes BaseNetworkTrafficWrapper with clamped mobile counters and with Wi-Fi figures computed
 * from two separate counter reads.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TrafficInfo;

/**
 * Traffic stats wrapper that derives Wi-Fi totals from the total and mobile counters.
 */
public class GenericNetworkTrafficWrapper extends BaseNetworkTrafficWrapper {
    @Inject
    public GenericNetworkTrafficWrapper(TrafficInfo trafficInfo) {
        super(trafficInfo);
    }

    @Override
    public long getMobileRxTotal() {
        return wrap(trafficInfo.trafficStatsGetMobileRxBytes());
    }

    @Override
    public long getMobileTxTotal() {
        return wrap(trafficInfo.trafficStatsGetMobileTxBytes());
    }

    @Override
    public long getWifiRxTotal() {
        // Example: total rx 1000 and mobile rx 300 give 700; if mobile exceeds total, e.g. total
        // -1 and mobile 300, the -301 difference is clamped to 0.
        return wrap(trafficInfo.trafficStatsGetTotalRxBytes() - trafficInfo.trafficStatsGetMobileRxBytes());
    }

    @Override
    public long getWiFiTxTotal() {
        return wrap(trafficInfo.trafficStatsGetTotalTxBytes() - trafficInfo.trafficStatsGetMobileTxBytes());
    }
}
