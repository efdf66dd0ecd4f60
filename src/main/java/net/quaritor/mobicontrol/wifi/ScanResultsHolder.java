/*
 * Exposes one scan result's SSID, its capabilities text and its integer signal.
 */
package net.quaritor.mobicontrol.wifi;

public interface ScanResultsHolder {
    String getSsid();

    String getCapabilities();

    int getSignal();
}
