package net.quaritor.mobicontrol.hardware;

/**
 *         <p/>
 *         An interface describing the method signatures for obtaining traffic info.
 */
public interface TrafficInfo {

    /**
     * Byte counters, with Rx for received and Tx for sent; the uid variants count a single uid.
     */
    long trafficStatsGetUidRxBytes(final int uid);

    long trafficStatsGetUidTxBytes(final int uid);

    long trafficStatsGetMobileRxBytes();

    long trafficStatsGetMobileTxBytes();

    long trafficStatsGetTetheringRxBytes();

    long trafficStatsGetTetheringTxBytes();

    long trafficStatsGetTotalRxBytes();

    long trafficStatsGetTotalTxBytes();
}
