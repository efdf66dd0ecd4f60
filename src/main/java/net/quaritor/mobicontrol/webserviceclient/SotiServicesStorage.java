/*
 * Typed reads and writes over SettingsStorage for the SotiServices section, plus a production flag
 * kept in the "_private" section. It supplies the activation base URL, stores the installation ID
 * and registration code, and exposes test switches that block service calls. It also holds a
 * provisioning-servers value that is handed out once. SotiServicesManager reads the public keys
 * directly from SettingsStorage.
 */
package net.quaritor.mobicontrol.webserviceclient;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Representation of the SotiServices storage.
 */
public class SotiServicesStorage {
    public static final String SECTION = "SotiServices";

    public static final StorageKey INSTALLATION_ID = StorageKey.forSectionAndKey(SECTION, "InstallationID");
    public static final StorageKey REGISTRATION_CODE = StorageKey.forSectionAndKey(SECTION, "RegCode");
    public static final StorageKey ANTIVIRUS_SS_RETRY = StorageKey.forSectionAndKey(SECTION, "AntivirusSsRetry");
    public static final StorageKey AV_REACTIVATE_RETRY_PERIOD = StorageKey.forSectionAndKey(SECTION, "WebrootReactivateRetryPeriod");
    public static final StorageKey IS_PRODUCTION = StorageKey.forSectionAndKey("_private", "IsProduction");
    
    /**
     * Test switches. SotiServicesClient checks the activate and deactivate ones only when
     * isProductionEnvironment is false.
     */
    static final StorageKey DISABLE_ACTIVATE_FOR_TEST = StorageKey.forSectionAndKey(SECTION, "DisableActivateForTest");
    static final StorageKey DISABLE_DEACTIVATE_FOR_TEST = StorageKey.forSectionAndKey(SECTION, "DisableDeactivateForTest");
    static final StorageKey DISABLE_SAVE_CHILD_FOR_TEST = StorageKey.forSectionAndKey(SECTION, "DisableSaveChildForTest");
    
    static final StorageKey ACTIVATE_URL = StorageKey.forSectionAndKey(SECTION, "ActivateUrl");
    static final StorageKey PROVISIONING_SERVERS = StorageKey.forSectionAndKey(SECTION, "ProvisioningServers");

    private final SettingsStorage storage;
    private final Map<String, String> mobiControlServicesUrls;

    @Inject
    public SotiServicesStorage(SettingsStorage storage, @Named("mobicontrolservices") Map<String, String> mobiControlServicesUrls) {
        this.storage = storage;
        this.mobiControlServicesUrls = mobiControlServicesUrls;
    }

    /**
     * A stored ActivateUrl that is not blank wins; otherwise the injected map supplies
     * PRODUCTION_URL or DEBUG_URL depending on the environment. For example, with nothing stored,
     * the environment defaults to production and the PRODUCTION_URL entry is returned, or null if
     * the map lacks it.
     */
    public String getActivateUrl() {
        String baseUrl = storage.getValue(ACTIVATE_URL).getString().or("");

        if (StringUtils.isBlank(baseUrl)) {
            if (isProductionEnvironment()) {
                baseUrl = mobiControlServicesUrls.get("PRODUCTION_URL");
            } else {
                baseUrl = mobiControlServicesUrls.get("DEBUG_URL");
            }
        }

        return baseUrl;
    }

    /**
     * Whether the device is in the production or development environment.
     * @return If key is not available in the storage this method returns true!
     */
    public boolean isProductionEnvironment() {
        return storage.getValue(IS_PRODUCTION).getBoolean().or(true);
    }

    public void setProductionEnvironment(boolean isProduction) {
        storage.setValue(IS_PRODUCTION, StorageValue.fromBoolean(isProduction));
    }

    /**
     * CopeManagedDeviceSotiServicesStorage overrides this and setRegistrationCode to also copy the
     * value into the work profile. Writing these keys directly to SettingsStorage skips that copy.
     */
    public void setInstallationId(String installationId) {
        storage.setValue(INSTALLATION_ID, StorageValue.fromString(installationId));
    }

    public void setRegistrationCode(String registrationCode) {
        storage.setValue(REGISTRATION_CODE, StorageValue.fromString(registrationCode));
    }

    public void saveServersUsedForProvisioning(String resultOfEndpoints) {
        storage.setValue(PROVISIONING_SERVERS, StorageValue.fromString(resultOfEndpoints));
    }

    public boolean isActivateDisabledForTest() {
        return storage.getValue(DISABLE_ACTIVATE_FOR_TEST).getBoolean().or(false);
    }

    public boolean isDeactivateDisabledForTest() {
        return storage.getValue(DISABLE_DEACTIVATE_FOR_TEST).getBoolean().or(false);
    }

    public boolean isSaveChildDisabledForTest() {
        return storage.getValue(DISABLE_SAVE_CHILD_FOR_TEST).getBoolean().or(false);
    }

    /**
     * Reads the value and then deletes it, so it is returned only once. A second call, or a call
     * with nothing saved, returns an empty string.
     */
    public String getAndClearServersUsedForProvisioning() {
        final String servers = storage.getValue(PROVISIONING_SERVERS).getString().or("");
        storage.deleteKey(PROVISIONING_SERVERS);
        return servers;
    }
}
