package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * The "Auth" section's password policy; without one, the default is an unspecified quality with no limits.
 */
public class DefaultPasswordPolicyStorage extends BasePasswordPolicyStorage {
    @Inject
    public DefaultPasswordPolicyStorage(final SettingsStorage settingsStorage, final PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy createDefault() {
        return new PasswordPolicy(getPasswordQualityManager().fromSystemQuality(PasswordPolicy.LOCK_NONE));
    }
}
