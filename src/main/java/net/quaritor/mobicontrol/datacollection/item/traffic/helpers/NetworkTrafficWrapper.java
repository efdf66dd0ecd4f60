/*
 * Byte-counter source for mobile, Wi-Fi and tethering totals and per-uid rx/tx, read by snapshot
 * collectors.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

public interface NetworkTrafficWrapper {
    long getMobileRxTotal();

    long getMobileTxTotal();

    long getUidRxBytes(int uid);

    long getUidTxBytes(int uid);

    long getTetheringRxTotal();

    long getTetheringTxTotal();

    long getWifiRxTotal();

    long getWiFiTxTotal();
}
