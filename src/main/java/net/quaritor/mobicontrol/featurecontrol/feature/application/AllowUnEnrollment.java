package net.quaritor.mobicontrol.featurecontrol.feature.application;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Reads  Allow Un-Enrollment from settings storage.
 */
public class AllowUnEnrollment {
    
    /** Feature key */
    protected static final StorageKey FEATURE_NAME = StorageKey.forSectionAndKey("AgentSettings", "PreventUnenrollment");
    
    private final SettingsStorage settingsStorage;

    @Inject
    public AllowUnEnrollment(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Reads from the settings storage.
     * @return settings reads
     */
    public boolean isUnEnrollmentBlocked() {
        // A missing stored value reads as false, so un-enrollment counts as not blocked. The key
        // is PreventUnenrollment, so true means blocked.
        return settingsStorage.getValue(FEATURE_NAME).getBoolean().or(false);
    }
}
