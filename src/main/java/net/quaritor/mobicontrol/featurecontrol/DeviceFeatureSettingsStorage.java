/*
 * Reads the five device-feature disable flags from the "DeviceFeature" section of the shared
 * SettingsStorage and returns them as a new DeviceFeatureSettings. Nothing here writes these keys.
 * Each get() call builds a fresh snapshot, so later storage changes do not show in an object
 * already returned.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The device feature settings storage.
 */
public class DeviceFeatureSettingsStorage {

    /**
     * The device feature section in the settings storage.
     */
    public static final String DEVICE_FEATURE_SECTION = "DeviceFeature";

    /**
     * Some stored key names differ from the getter names: the market flag is read from
     * "DisableAndroidMarket" and roaming push from "DisableRoamingWapPushProcessing". Renaming a
     * key stops existing stored values from being read.
     */
    private static final StorageKey FEATURE_DISABLE_BT = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableBluetooth");
    private static final StorageKey FEATURE_DISABLE_WIFI = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableWifi");
    private static final StorageKey FEATURE_DISABLE_CAMERA = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableCamera");
    private static final StorageKey FEATURE_DISABLE_MARKET = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableAndroidMarket");
    private static final StorageKey FEATURE_DISABLE_ROAMING_PUSH = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "DisableRoamingWapPushProcessing");

    private final SettingsStorage storage;

    /**
     * Constructor for DeviceFeatureSettingsStorage.
     *
     * @param storage the settings storage.
     */
    @Inject
    public DeviceFeatureSettingsStorage(SettingsStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    /**
     * Get the device feature settings.
     *
     * @return the feature settings.
     */
    public DeviceFeatureSettings get() {
        DeviceFeatureSettings settings = new DeviceFeatureSettings();

        // Whenever getBoolean() yields no value, the flag falls back to false, meaning the feature
        // is not disabled.
        settings.setBluetoothDisabled(this.storage.getValue(FEATURE_DISABLE_BT).getBoolean().or(false));
        settings.setWifiDisabled(this.storage.getValue(FEATURE_DISABLE_WIFI).getBoolean().or(false));
        settings.setCameraDisabled(this.storage.getValue(FEATURE_DISABLE_CAMERA).getBoolean().or(false));
        settings.setMarketDisabled(this.storage.getValue(FEATURE_DISABLE_MARKET).getBoolean().or(false));
        settings.setRoamingPushDisabled(this.storage.getValue(FEATURE_DISABLE_ROAMING_PUSH).getBoolean().or(false));

        return settings;
    }
}
