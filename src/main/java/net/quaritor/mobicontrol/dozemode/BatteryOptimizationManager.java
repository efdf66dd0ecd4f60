package net.quaritor.mobicontrol.dozemode;

/**
 * Only disabling declares a checked failure. Enabling and querying report no error to the caller.
 */
public interface BatteryOptimizationManager {

    /**
     * Disables the battery optimization for a package.
     * @param packageName the app package name to disable the battery optimization.
     */
    void disableBatteryOptimization(final String packageName) throws DozeModeException;

    /**
     * Enables the battery optimization for a package.
     * @param packageName the app package name to enable the battery optimization.
     */
    void allowBatteryOptimization(final String packageName);

    /**
     * Returns true, if the battery optimization for a package is disabled.
     * @return true, if battery optimization is disabled for the specified app.
     */
    boolean isBatteryOptimizationDisabled(final String packageName);
}
