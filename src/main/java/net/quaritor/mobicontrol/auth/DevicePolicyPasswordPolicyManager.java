/*
 * Writes a PasswordPolicy to the device and reads the one in force, both through
 * DevicePolicyManager for the agent's device administrator component. applyPolicy and
 * getActivePolicy touch the same ten settings in the same order, converting the password age
 * between days and milliseconds. Both turn a platform SecurityException into the checked
 * PasswordPolicyException. The quality is read as the raw system value and mapped back through the
 * quality manager.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.TimeUnit;

/**
 * {@link PasswordPolicyManager} on DevicePolicyManager, as the agent's administrator.
 */
public class DevicePolicyPasswordPolicyManager implements PasswordPolicyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyPasswordPolicyManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final PasswordQualityManager passwordQualityManager;

    @Inject
    public DevicePolicyPasswordPolicyManager(final Context context, final PasswordQualityManager passwordQualityManager) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
        this.passwordQualityManager = passwordQualityManager;
    }

    @Override
    public void applyPolicy(final PasswordPolicy policy) throws PasswordPolicyException {
        LOGGER.debug("applying {}", policy);
        try {
            // If any call throws, the settings before it stay applied and the ones after it are
            // not set.
            devicePolicyManager.setPasswordQuality(admin, policy.getPasswordQuality().getSystemQuality());
            devicePolicyManager.setPasswordMinimumLength(admin, policy.getPasswordMinimumLength());
            devicePolicyManager.setPasswordMinimumLetters(admin, policy.getMinimumLetters());
            devicePolicyManager.setPasswordMinimumNumeric(admin, policy.getMinimumNumbers());
            devicePolicyManager.setPasswordMinimumUpperCase(admin, policy.getMinimumUpperCase());
            devicePolicyManager.setPasswordMinimumLowerCase(admin, policy.getMinimumLowerCase());
            devicePolicyManager.setPasswordHistoryLength(admin, policy.getUniquePasswordsBeforeReuse());
            // The age is held in days, so 90 becomes 90 × 86,400,000 = 7,776,000,000 ms. A value
            // of 0 gives 0, which the platform reads as no expiry.
            devicePolicyManager.setPasswordExpirationTimeout(admin, TimeUnit.DAYS.toMillis(policy.getMaximumPasswordAge()));
            // Negative counts are sent as 0, which the platform takes as never wiping after failed
            // attempts.
            devicePolicyManager.setMaximumFailedPasswordsForWipe(admin, Math.max(policy.getMaximumFailedPasswordsForWipe(), 0));
            devicePolicyManager.setMaximumTimeToLock(admin, policy.getMaximumTimeToLock());
        } catch (final SecurityException e) {
            throw new PasswordPolicyException(e.getMessage(), e);
        }
    }

    @Override
    public PasswordPolicy getActivePolicy() throws PasswordPolicyException {
        try {
            final PasswordPolicy policy = new PasswordPolicy(passwordQualityManager.fromSystemQuality(getActiveSystemPasswordQuality()));
            policy.setPasswordMinimumLength(devicePolicyManager.getPasswordMinimumLength(admin));
            policy.setMinimumLetters(devicePolicyManager.getPasswordMinimumLetters(admin));
            policy.setMinimumNumbers(devicePolicyManager.getPasswordMinimumNumeric(admin));
            policy.setMinimumUpperCase(devicePolicyManager.getPasswordMinimumUpperCase(admin));
            policy.setMinimumLowerCase(devicePolicyManager.getPasswordMinimumLowerCase(admin));
            policy.setUniquePasswordsBeforeReuse(devicePolicyManager.getPasswordHistoryLength(admin));
            // Converting back truncates to whole days, so a 36-hour timeout set elsewhere reads as
            // 1 day.
            policy.setMaximumPasswordAge(TimeUnit.MILLISECONDS.toDays(devicePolicyManager.getPasswordExpirationTimeout(admin)));
            // Read back as stored, so a negative count given to applyPolicy comes back as 0.
            policy.setMaximumFailedPasswordsForWipe(devicePolicyManager.getMaximumFailedPasswordsForWipe(admin));
            policy.setMaximumTimeToLock(devicePolicyManager.getMaximumTimeToLock(admin));
            return policy;
        } catch (final SecurityException e) {
            throw new PasswordPolicyException(e.getMessage(), e);
        }
    }

    @Override
    public int getActiveSystemPasswordQuality() {
        // This is the quality set by this administrator, not the combined requirement of every
        // administrator on the device.
        return devicePolicyManager.getPasswordQuality(admin);
    }
}
