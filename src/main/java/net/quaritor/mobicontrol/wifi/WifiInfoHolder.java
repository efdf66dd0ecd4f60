/*
 * Read-only view of the current WiFi connection: its identity, signal, network id with a validity
 * check, frequency and supplicant state.
 */
package net.quaritor.mobicontrol.wifi;

public interface WifiInfoHolder {
    boolean isValid();

    String getSsid();

    String getMacAddress();

    int getRssi();

    String getBssid();

    int getNetworkId();

    boolean hasValidNetworkId();

    int getFrequency();

    int getSupplicantState();


}
