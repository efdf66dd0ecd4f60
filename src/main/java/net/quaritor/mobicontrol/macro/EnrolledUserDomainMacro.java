/*
 * Macro enrolleduser_domain that reads the EnrolledUserDomain key from the Device settings section
 * on each call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class EnrolledUserDomainMacro extends MacroItem {

    private static final StorageKey KEY_ENROLLEDUSER_DOMAIN = StorageKey.forSectionAndKey("Device",
            "EnrolledUserDomain");
    private final SettingsStorage settings;

    @Inject
    public EnrolledUserDomainMacro(final SettingsStorage settings) {
        super("enrolleduser_domain");
        this.settings = settings;
    }

    @Override
    public String getValue() {
        // getString gives an Optional, so or returns N/A instead of null when no string is stored.
        return settings.getValue(KEY_ENROLLEDUSER_DOMAIN).getString().or("N/A");
    }
}
