/*
 * Manages one package's exemption from power restrictions through device policy. It reads the
 * package's current exemption set, adds or removes EXEMPT_FROM_POWER_RESTRICTIONS and writes the
 * whole set back, so the package's other exemptions stay as they were. Whether the package is
 * exempt is read from PowerManager's battery-optimisation check, not from the exemption set.
 */
package net.quaritor.mobicontrol.dozemode;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Exempts an app from the power restrictions (battery optimisation, doze and app standby) through the device
 * policy app exemptions; PowerManager tells whether the app is exempt.
 */
public class DevicePolicyBatteryOptimizationManager implements BatteryOptimizationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyBatteryOptimizationManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final PowerManager powerManager;

    @Inject
    public DevicePolicyBatteryOptimizationManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void disableBatteryOptimization(final String packageName) throws DozeModeException {
        try {
            // The set is copied and edited, so the set returned by the platform is never changed;
            // adding an exemption the package already has leaves the set unchanged.
            final Set<Integer> exemptions = new HashSet<>(devicePolicyManager.getApplicationExemptions(packageName));
            exemptions.add(DevicePolicyManager.EXEMPT_FROM_POWER_RESTRICTIONS);
            devicePolicyManager.setApplicationExemptions(packageName, exemptions);
        } catch (final PackageManager.NameNotFoundException | SecurityException e) {
            throw new DozeModeException("Cannot exempt " + packageName + " from battery optimization", e);
        }
    }

    @Override
    public void allowBatteryOptimization(final String packageName) {
        try {
            final Set<Integer> exemptions = new HashSet<>(devicePolicyManager.getApplicationExemptions(packageName));
            // Removing an exemption the package does not have leaves the set unchanged, and the
            // set is still written back.
            exemptions.remove(DevicePolicyManager.EXEMPT_FROM_POWER_RESTRICTIONS);
            devicePolicyManager.setApplicationExemptions(packageName, exemptions);
        } catch (final PackageManager.NameNotFoundException | SecurityException e) {
            // Failures are only logged here, so callers of allowBatteryOptimization cannot see
            // them.
            LOGGER.error("Cannot return {} to battery optimization", packageName, e);
        }
    }

    @Override
    public boolean isBatteryOptimizationDisabled(final String packageName) {
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }
}
