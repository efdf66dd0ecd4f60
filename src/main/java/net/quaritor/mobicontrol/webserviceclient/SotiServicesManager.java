/*
 * Gathers device and registration details into SotiServicesParams for SotiServicesClient. It also
 * keeps a retry counter and a reactivation retry period in SettingsStorage. activate and
 * deactivate rebuild the parameters through getParams on every call, so the installation ID and
 * registration code are read fresh each time. The retry helpers map a component type to a storage
 * key through getRetryKey. Only ANTIVIRUS and ANTIVIRUS_CLOUD have a key, so any other type reads
 * 0 and writes or cleans nothing.
 */
package net.quaritor.mobicontrol.webserviceclient;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SotiServicesManager {

    public static final int ANTIVIRUS = 1;
    public static final int ANTIVIRUS_CLOUD = 2;

    /** Default reactivation retry period */
    static final int ERROR_PERIOD = 90000;

    private static final Logger LOGGER = LoggerFactory.getLogger(SotiServicesManager.class);

    private final SotiServicesClient client;
    private final DeviceConfigurationModel details;
    private final HardwareInfo hardwareInfo;
    private final SettingsStorage storage;

    @Inject
    public SotiServicesManager(SotiServicesClient client,
                               DeviceConfigurationModel details,
                               HardwareInfo hardwareInfo,
                               SettingsStorage storage) {
        this.client = client;
        this.details = details;
        this.hardwareInfo = hardwareInfo;
        this.storage = storage;
    }

    public Optional<? extends SsAntivirusResponse> activate(int componentType) {
        LOGGER.debug("Contacting SOTI Services");
        return client.activate(getParams(componentType));
    }

    /**
     * The child license and antivirus device ID are copied into the parameters only when present;
     * absent ones leave those fields null.
     */
    public Optional<? extends SsAntivirusResponse> deactivate(int componentType, Optional<String> childLicenseKey,
                                                              Optional<String> avDeviceId) {
        LOGGER.debug("Contacting SOTI Services");
        SotiServicesParams antivirusSsParams = getParams(componentType);
        if (childLicenseKey.isPresent()) {
            antivirusSsParams.setChildLicense(childLicenseKey.get());
        }
        if (avDeviceId.isPresent()) {
            antivirusSsParams.setAntivirusDeviceId(avDeviceId.get());
        }
        return client.deactivate(antivirusSsParams);
    }

    protected SotiServicesParams getParams(int componentType) {
        LOGGER.debug("Preparing parameters");
        final SotiServicesParams sotiServicesParams = new SotiServicesParams(componentType);
        sotiServicesParams.setAgentVersion(details.getAgentVersion());
        sotiServicesParams.setDeviceId(hardwareInfo.getAndroidDeviceId());
        // Read directly from SettingsStorage under the SotiServicesStorage keys, with an empty
        // string when nothing is stored yet.
        sotiServicesParams.setRegistrationCode(storage.getValue(SotiServicesStorage.REGISTRATION_CODE).getString().or(""));
        sotiServicesParams.setInstallationId(storage.getValue(SotiServicesStorage.INSTALLATION_ID).getString().or(""));
        return sotiServicesParams;
    }

    public int getReactivateRetryPeriod() {
        // Falls back to ERROR_PERIOD, 90000, when no period has been stored.
        return storage.getValue(SotiServicesStorage.AV_REACTIVATE_RETRY_PERIOD).getInteger().or(ERROR_PERIOD);
    }

    public int getRetryAttempts(int componentType) {
        final Optional<StorageKey> storageKey = getRetryKey(componentType);
        if (storageKey.isPresent()) {
            // A missing stored value counts as zero attempts.
            return storage.getValue(storageKey.get()).getInteger().or(0);
        }
        return 0;
    }

    public void setRetryAttempts(int componentType, int retries) {
        final Optional<StorageKey> storageKey = getRetryKey(componentType);
        if (storageKey.isPresent()) {
            storage.setValue(storageKey.get(), StorageValue.fromInt(retries));
        }
    }

    private static Optional<StorageKey> getRetryKey(int componentType) {
        Optional<StorageKey> key = Optional.absent();
        if (componentType == ANTIVIRUS || componentType == ANTIVIRUS_CLOUD) {
            // ANTIVIRUS and ANTIVIRUS_CLOUD share ANTIVIRUS_SS_RETRY. So setting attempts for one
            // changes what the other reads, and clean for either resets both.
            key = Optional.of(SotiServicesStorage.ANTIVIRUS_SS_RETRY);
        }

        return key;
    }

    /**
     * Deletes the stored counter so the next getRetryAttempts returns 0; does nothing for types
     * with no key.
     */
    public void clean(int componentType) {
        final Optional<StorageKey> storageKey = getRetryKey(componentType);
        if (storageKey.isPresent()) {
            storage.deleteKey(storageKey.get());
        }
    }
}
