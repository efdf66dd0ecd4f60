/*
 * Expands %personalized_device_name% to the name that PersonalizedDeviceName derives from the
 * secure settings manager. Because of @Singleton, one instance is shared per injector.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;
import net.quaritor.mobicontrol.snapshot.PersonalizedDeviceName;

@Singleton
public class PersonalizedDeviceNameMacro extends MacroItem {
    private final SecureSettingsManager settingsManager;
    private final PersonalizedDeviceName personalizedDeviceName;

    @Inject
    public PersonalizedDeviceNameMacro(
            final SecureSettingsManager settingsManager,
            final PersonalizedDeviceName personalizedDeviceName
    ) {
        super("personalized_device_name");
        this.settingsManager = settingsManager;
        this.personalizedDeviceName = personalizedDeviceName;
    }

    @Override
    public String getValue() {
        String value = personalizedDeviceName.getPersonalizedDeviceName(settingsManager);
        // A null name is replaced by fixed text, so, unlike macros whose value is null, this macro
        // is never simply removed from the input.
        return value == null ? "NO DEVICE NAME" : value;
    }
}
