/*
 * Macro enrolleduser_email that reads the EnrolledUserEmail key from the Device settings section
 * on each call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class EnrolledUserEmailMacro extends MacroItem {

    private static final StorageKey KEY_ENROLLEDUSER_EMAIL = StorageKey.forSectionAndKey("Device",
            "EnrolledUserEmail");
    private final SettingsStorage settings;

    @Inject
    public EnrolledUserEmailMacro(final SettingsStorage settings) {
        super("enrolleduser_email");
        this.settings = settings;
    }

    @Override
    public String getValue() {
        // getString gives an Optional, so or returns N/A instead of null when no string is stored.
        return settings.getValue(KEY_ENROLLEDUSER_EMAIL).getString().or("N/A");
    }
}
