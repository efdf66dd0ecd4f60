package net.quaritor.mobicontrol.featurecontrol.feature;

/**
 * Enables Airplane mode
 */

public interface AirplaneModeEnabler {

    /**
     * Enable Airplane Mode.
     *
     * @param enable enabled flag
     */
    void enable(boolean enable);
}
