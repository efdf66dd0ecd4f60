/*
 * Extends the root certificate import for a device in managed-device-with-work-profile mode.
 * Before the normal import, every string value in the MCCAs and EntCAs settings sections is copied
 * into the work profile agent through CopeManagedDeviceProfileService, and the agent is told to
 * reload its root CAs with the __reloadrootca legacy script. The copy runs before the reload so
 * the agent reads the new values. Outside that mode it behaves exactly like
 * RootCertificateManager. Because the base restore calls the overridden import, restored settings
 * reach the profile agent too.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.androidwork.AfwPreferences;
import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupStorage;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When the device is in managed device with work profile mode, the root CA certificate
 * settings are copied to the profile agent, which is then asked to reload its root CAs.
 */
@Subscriber
public class CopeManagedDeviceRootCertificateManager extends RootCertificateManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceRootCertificateManager.class);

    private final CopeManagedDeviceProfileService profileService;
    private final AfwPreferences afwPreferences;
    private final SettingsStorage settingsStorage;

    /**
     * Initializes root certificate manager.
     *
     * @param rootCertificateStorage     root certificate storage
     * @param keyStorePasswordProvider   keystore provider
     * @param dsUserTrustedKeyStore      user trusted DS keystore
     * @param appCatalogUserTrustedKeyStore appCatalog user trusted
     * @param mobiControlKeyStore        SOTI keystore
     * @param enterpriseKeyStore         enterprise keystore
     * @param clientAuthKeyStore         client authentication keystore
     * @param connectionSettingsBackupStorage backup storage
     * @param profileService service used to reach the profile agent
     * @param afwPreferences afw  preferences
     * @param settingsStorage settings storage
     */
    @Inject
    public CopeManagedDeviceRootCertificateManager(final RootCertificateStorage rootCertificateStorage,
                                                   final KeyStorePasswordProvider keyStorePasswordProvider,
                                                   @DeploymentServerUserTrustedPKI final CertificateStore dsUserTrustedKeyStore,
                                                   @AppCatalogUserTrustedPKI final CertificateStore appCatalogUserTrustedKeyStore,
                                                   @MobiControlPKI final CertificateStore mobiControlKeyStore,
                                                   @EnterprisePKI final CertificateStore enterpriseKeyStore,
                                                   @ClientAuthPKI final CertificateStore clientAuthKeyStore,
                                                   final ConnectionSettingsBackupStorage connectionSettingsBackupStorage,
                                                   final CopeManagedDeviceProfileService profileService,
                                                   final AfwPreferences afwPreferences,
                                                   final SettingsStorage settingsStorage) {
        // The base class receives every certificate store and the backup storage; only the profile
        // service, AFW preferences and settings storage are kept here, for the profile-agent copy.
        super(rootCertificateStorage, keyStorePasswordProvider, dsUserTrustedKeyStore, appCatalogUserTrustedKeyStore,
                mobiControlKeyStore, enterpriseKeyStore, clientAuthKeyStore, connectionSettingsBackupStorage);
        this.profileService = profileService;
        this.afwPreferences = afwPreferences;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public void importCertificatesFromSettingsStorage() {
        // The mode is queried on every import, so a change of mode takes effect on the next call
        // without rebuilding this object.
        if (afwPreferences.isInManagedDeviceWithWorkProfileMode()) {
            sendCertInfoToProfileAgent("MCCAs");
            sendCertInfoToProfileAgent("EntCAs");
            try {
                // A failed reload is logged at debug level only and does not stop the local import
                // below, so the agent may keep its previous root CAs while this side is rebuilt.
                profileService.executeLegacyScript(new String[]{"__reloadrootca"});
            } catch (ScriptCommandException e) {
                LOGGER.debug("Failed to reload root ca for inside agent", e);
            }
        }
        // The base import applies its own hasPassword guard afterwards, so the profile copy
        // happens even when no local keystore password can be derived.
        super.importCertificatesFromSettingsStorage();
    }

    private void sendCertInfoToProfileAgent(final String section) {
        final SettingsStorageSection settingsStorageSection = settingsStorage.getSection(section);
        // An empty section is skipped with an info log; nothing is sent to the agent for it.
        if (settingsStorageSection.size() == 0) {
            LOGGER.info("empty, nothing to send to profile agent for certs section[{}]", section);
            return;
        }
        for (String key : settingsStorageSection.keySet()) {
            // Entries whose value is not a string come back absent and are skipped, so only string
            // values are copied, one setSettingsStorageValue call per key under the same section
            // name.
            Optional<String> keyValue = settingsStorageSection.get(key).getString();
            if (keyValue.isPresent())
            {
                profileService.setSettingsStorageValue(section, key, keyValue.get());
            }
        }
    }
}
