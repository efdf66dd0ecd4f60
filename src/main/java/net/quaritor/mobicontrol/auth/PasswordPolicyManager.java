package net.quaritor.mobicontrol.auth;

/**
 * Sets the device's password policy and reads back the one in force.
 */
public interface PasswordPolicyManager {
    void applyPolicy(PasswordPolicy policy) throws PasswordPolicyException;

    PasswordPolicy getActivePolicy() throws PasswordPolicyException;

    int getActiveSystemPasswordQuality();
}
