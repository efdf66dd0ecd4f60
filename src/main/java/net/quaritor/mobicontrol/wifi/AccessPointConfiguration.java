package net.quaritor.mobicontrol.wifi;

/**
 * Defines Access Point configuration object.
 */
public interface AccessPointConfiguration {
    /**
     * Checks if configuration is present.
     *
     * @return <code>true</code> if configuration is present, <code>false</code> otherwise.
     */
    boolean isPresent();

    /**
     * Gets wrapped WifiConfiguration object.
     *
     * @return instance of {@link net.quaritor.mobicontrol.wifi.WifiConfigurationHolder} or null.
     */
    WifiConfigurationHolder get();
}
