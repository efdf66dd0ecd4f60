package net.quaritor.mobicontrol.featurecontrol.certified;

/**
 * Identifies one setting handled by ObservableSettingsFeatureManager, one constant per setting.
 */
public enum ObservableSettingsRestrictionKey {

    DATA_ROAMING,
    STAY_AWAKE_WHILE_CHARGING,
    DISABLE_UNKNOWN_SOURCES
}
