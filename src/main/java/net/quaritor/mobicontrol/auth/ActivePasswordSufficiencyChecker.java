package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;

/**
 * Whether the device's password meets the policy in force. Only after a stricter policy can the password fall
 * short: then the device is asked until it says the password suffices.
 */
@Singleton
public class ActivePasswordSufficiencyChecker {
    private final DevicePolicyManagerHandler devicePolicyManagerHandler;
    private boolean passwordPotentiallyInsufficient;

    @Inject
    public ActivePasswordSufficiencyChecker(final DevicePolicyManagerHandler devicePolicyManagerHandler) {
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
    }

    public synchronized boolean isActivePasswordSufficient() throws PasswordPolicyException {
        if (!passwordPotentiallyInsufficient) {
            return true;
        }
        try {
            final boolean sufficient = devicePolicyManagerHandler.isActivePasswordSufficient();
            if (sufficient) {
                passwordPotentiallyInsufficient = false;
            }
            return sufficient;
        } catch (final SecurityException e) {
            throw new PasswordPolicyException(e.getMessage(), e);
        }
    }

    public synchronized void setPasswordPotentiallyInsufficient(final boolean potentiallyInsufficient) {
        passwordPotentiallyInsufficient = potentiallyInsufficient;
    }
}
