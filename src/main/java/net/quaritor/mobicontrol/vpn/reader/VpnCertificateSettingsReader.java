/*
 * Reads the user and CA certificate references of one profile from the settings storage under
 * index-specific keys, an issuer and a serial number for each, and returns them as a
 * VpnCertificateSettings. Nothing is validated here, so absent values reach the caller as
 * defaults.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.VpnCertificateSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads certificate related information for a VPN profile
 */
public class VpnCertificateSettingsReader {
    static final StorageKey USER_CERT_ISSUER = StorageKey.forSectionAndKey("VPN", "UserCertIssuer");
    static final StorageKey USER_CERT_SN = StorageKey.forSectionAndKey("VPN", "UserCertSn");
    static final StorageKey CA_CERT_ISSUER = StorageKey.forSectionAndKey("VPN", "CaCertIssuer");
    static final StorageKey CA_CERT_SN = StorageKey.forSectionAndKey("VPN", "CaCertSn");
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnCertificateSettingsReader.class);

    private final SettingsStorage settingsStorage;

    @Inject
    public VpnCertificateSettingsReader(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Reads certificate settings from storage
     * @param index - index of selected VPN profile
     * @return {@link VpnCertificateSettings} object
     */
    public VpnCertificateSettings read(int index) {
        LOGGER.debug("- begin - index: {}", index);

        // Issuers default to "" when not stored, while the serial numbers default to null, so
        // consumers must handle both forms of a missing value.
        String userCertIssuer = settingsStorage.getValue(USER_CERT_ISSUER.at(index)).getString().or("");
        String userCertSn = settingsStorage.getValue(USER_CERT_SN.at(index)).getString().orNull();
        String caCertIssuer = settingsStorage.getValue(CA_CERT_ISSUER.at(index)).getString().or("");
        String caCertSn = settingsStorage.getValue(CA_CERT_SN.at(index)).getString().orNull();

        LOGGER.debug("- end");

        return new VpnCertificateSettings(userCertIssuer, userCertSn, caCertIssuer, caCertSn);
    }
}
