/*
 * Macro enrolleduser_upn that reads the EnrolledUserUpn key from the Device settings section on
 * each call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class EnrolledUserUpnMacro extends MacroItem {

    private static final StorageKey KEY_ENROLLEDUSER_UPN = StorageKey.forSectionAndKey("Device",
            "EnrolledUserUpn");
    private final SettingsStorage settings;

    @Inject
    public EnrolledUserUpnMacro(final SettingsStorage settings) {
        super("enrolleduser_upn");
        this.settings = settings;
    }

    @Override
    public String getValue() {
        // getString gives an Optional, so or returns N/A instead of null when no string is stored.
        return settings.getValue(KEY_ENROLLEDUSER_UPN).getString().or("N/A");
    }
}
