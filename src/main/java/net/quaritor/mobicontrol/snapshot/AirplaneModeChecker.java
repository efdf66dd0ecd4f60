package net.quaritor.mobicontrol.snapshot;

/**
 * The simple methods to check the current status of the aircraft mode on the device.
 */
public interface AirplaneModeChecker {

    /**
     * Checks if Airplane mode is enabled
     *
     * @return true if Airplane mode turned ON; false otherwise.
     */
    boolean isAirplaneModeOn();
}
