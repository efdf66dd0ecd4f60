package net.quaritor.mobicontrol.wifi;

/**
 * Storing a band and applying it to the networks are separate calls.
 */
public interface WifiFrequencyBandManager {
    /**
     * Store WiFi frequency band value.
     *
     * @param wifiBand WiFi frequency band value to be stored.
     */
    void storeWifiFrequencyBand(int wifiBand);

    /**
     * Restrict wifi networks to frequency band.
     *
     * @param band Wifi frequency band value.
     */
    void setFrequencyBand(int band);
}
