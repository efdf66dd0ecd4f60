/*
 * Microphone control whose disable flag comes from the general SettingsStorage, key
 * "DisableMicrophone" in section "DeviceFeature", rather than from DeviceFeatureSettings. Apply,
 * rollback and state checks come from LegacyDeviceControlFeature with the microphone handler.
 * Guice supplies all three storages and the manager through the constructor.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

public class LegacyMicrophoneDeviceControlFeature extends LegacyDeviceControlFeature {
    /**
     * This is separate from the parent's private DeviceFeatureSettingsStorage field, which has the
     * same name but a different type.
     */
    private final SettingsStorage settingsStorage;

    @Inject
    public LegacyMicrophoneDeviceControlFeature(
            final DeviceFeatureManager deviceFeatureManager,
            final DeviceFeatureSettingsStorage dfcSettingsStorage,
            final SettingsStorage settingsStorage
    ) {
        super(deviceFeatureManager, dfcSettingsStorage, PolicyHandler.POLICY_HANDLER_MICROPHONE);
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    @Override
    public Set<String> getKeys() {
        // The key set this feature answers to, and it also appears in the base class's debug log.
        return ImmutableSet.of("DisableMicrophone");
    }

    @Override
    protected boolean isFeatureSettingsDisabled(final PolicyHandler policyId) {
        // An absent value counts as not disabled, so apply then enables the microphone.
        return settingsStorage.getValue(
                StorageKey.forSectionAndKey("DeviceFeature", "DisableMicrophone"))
                .getBoolean().or(false);
    }
}
