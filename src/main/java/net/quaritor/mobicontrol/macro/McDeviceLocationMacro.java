/*
 * Expands %mcdevicelocation% to the device location stored under the Device section's DevLocation
 * key, with a leading backslash when the value is not empty.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.StringUtils;

public class McDeviceLocationMacro extends MacroItem {

    public static final StorageKey FULL_DEV_LOCATION = StorageKey.forSectionAndKey("Device", "DevLocation");
    private final SettingsStorage settings;

    @Inject
    public McDeviceLocationMacro(final SettingsStorage settings) {
        super("mcdevicelocation");
        this.settings = settings;
    }

    @Override
    public String getValue() {
        // A missing setting becomes the empty string and is returned unchanged, so the macro is
        // removed without leaving a stray backslash.
        final String path = settings.getValue(FULL_DEV_LOCATION).getString().or("");
        // Prefixes one backslash; MacroItem.replace inserts the value literally. For example, A\B
        // ends up as \A\B.
        return StringUtils.isEmpty(path) ? path : "\\" + path;
    }

}
