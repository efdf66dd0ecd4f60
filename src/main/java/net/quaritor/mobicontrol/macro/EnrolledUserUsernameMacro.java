/*
 * Macro enrolleduser_username that reads the EnrolledUserName key, not EnrolledUserUsername, from
 * the Device settings section.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class EnrolledUserUsernameMacro extends MacroItem {

    private static final StorageKey KEY_ENROLLEDUSER_USERNAME = StorageKey.forSectionAndKey("Device",
            "EnrolledUserName");
    private final SettingsStorage settings;

    @Inject
    public EnrolledUserUsernameMacro(final SettingsStorage settings) {
        super("enrolleduser_username");
        this.settings = settings;
    }

    @Override
    public String getValue() {
        // getString gives an Optional, so or returns N/A instead of null when no string is stored.
        return settings.getValue(KEY_ENROLLEDUSER_USERNAME).getString().or("N/A");
    }
}
