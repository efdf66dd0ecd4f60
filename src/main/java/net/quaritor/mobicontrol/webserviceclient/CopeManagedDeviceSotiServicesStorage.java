/*
 * Variant of SotiServicesStorage that also mirrors each stored installation ID and registration
 * code into the work profile's settings storage, but only while the device is a managed device
 * with a work profile. Both setters write locally through the parent first. They then call one
 * helper that checks the mode on every call, so whether a value is copied depends on the mode at
 * the moment it is written.
 */
package net.quaritor.mobicontrol.webserviceclient;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Map;

import net.quaritor.mobicontrol.androidwork.AfwPreferences;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopeManagedDeviceSotiServicesStorage extends SotiServicesStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceSotiServicesStorage.class);
    private final CopeManagedDeviceProfileService profileService;
    private final AfwPreferences afwPreferences;

    @Inject
    public CopeManagedDeviceSotiServicesStorage(SettingsStorage storage, @Named("mobicontrolservices") Map<String, String> mobicontrolserviceUrls,
                                                CopeManagedDeviceProfileService profileService, AfwPreferences afwPreferences) {
        super(storage, mobicontrolserviceUrls);
        this.profileService = profileService;
        this.afwPreferences = afwPreferences;
    }

    @Override
    public void setInstallationId(String installationId) {
        super.setInstallationId(installationId);
        setInsideAgentSettingsStorageValue(INSTALLATION_ID, installationId);
    }

    @Override
    public void setRegistrationCode(String registrationCode) {
        super.setRegistrationCode(registrationCode);
        setInsideAgentSettingsStorageValue(REGISTRATION_CODE, registrationCode);
    }

    /**
     * The copy uses the same section and key as the local value, so both stores hold it under one
     * section/key pair. Outside that mode nothing is copied and only the local write happens.
     */
    private void setInsideAgentSettingsStorageValue(StorageKey storageKey, String value) {
        if (afwPreferences.isInManagedDeviceWithWorkProfileMode()) {
            LOGGER.debug("storageKey: {}", storageKey);
            profileService.setSettingsStorageValue(storageKey.getSection(), storageKey.getKey(), value);
        }
    }
}
