/*
 * Reads and sets whether mock locations are enabled; both calls may throw DeviceFeatureException.
 */
package net.quaritor.mobicontrol.featurecontrol;

public interface DisableMockLocationsManager {
    boolean isMockLocationsEnabled() throws DeviceFeatureException;

    void setMockLocationsEnabled(final boolean enabled) throws DeviceFeatureException;
}
