/*
 * Reads the base settings of one VPN profile from the settings storage and checks them before
 * returning: profile name, server address, user domain, account, password and certificate
 * authentication mode. read gathers all six values under index-specific keys, builds a
 * VpnSettings, then passes it to validate, which throws VpnSettingsReaderException if the name or
 * the server is empty. readProfileName reads only the name and skips validation, so it works for
 * logging even when a profile is incomplete.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.vpn.VpnCertAuthMode;
import net.quaritor.mobicontrol.vpn.VpnSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads basic VPN profile settings from {@link net.quaritor.mobicontrol.settings.SettingsStorage}
 */
public class VpnSettingsReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnSettingsReader.class);
    static final StorageKey PROFILE_NAME = StorageKey.forSectionAndKey("VPN", "Name");
    static final StorageKey SERVER_NAME = StorageKey.forSectionAndKey("VPN", "ServerAddress");
    static final StorageKey USER_DOMAIN = StorageKey.forSectionAndKey("VPN", "Domain");
    static final StorageKey USER_NAME = StorageKey.forSectionAndKey("VPN", "Account");
    static final StorageKey PASSWORD = StorageKey.forSectionAndKey("VPN", "Password");
    static final StorageKey CERT_AUTH_MODE = StorageKey.forSectionAndKey("VPN", "CertAuthMode");

    private final SettingsStorage settingsStorage;

    @Inject
    VpnSettingsReader(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Reads VPN settings for VPN operations
     * @param index - index of selected VPN profile
     * @return {@link VpnSettings} object
     * @throws VpnSettingsReaderException
     */
    public VpnSettings read(int index) throws VpnSettingsReaderException {
        LOGGER.debug("- begin - index: {}", index);
        // Every string field defaults to "" when not stored; only the name and server are checked
        // afterwards, so an empty domain, account or password is accepted.
        final String profileName = settingsStorage.getValue(PROFILE_NAME.at(index)).getString().or("");
        final String serverName = settingsStorage.getValue(SERVER_NAME.at(index)).getString().or("");
        final String userDomain = settingsStorage.getValue(USER_DOMAIN.at(index)).getString().or("");
        final String userName = settingsStorage.getValue(USER_NAME.at(index)).getString().or("");
        final String password = settingsStorage.getValue(PASSWORD.at(index)).getString().or("");
        // When no mode is stored, the literal "Unknown" is passed to fromString.
        VpnCertAuthMode certAuthMode =
                VpnCertAuthMode.fromString(settingsStorage.getValue(CERT_AUTH_MODE.at(index)).getString().or("Unknown"));

        // The constructor takes the user name before the domain, the opposite of the reading order
        // above.
        final VpnSettings vpnSettings =
                new VpnSettings(profileName, serverName, userName, userDomain, password, certAuthMode);
        validate(vpnSettings);
        LOGGER.debug("- end - vpnSettings: {}", vpnSettings);
        return vpnSettings;
    }

    private static void validate(final VpnSettings vpnSettings) throws VpnSettingsReaderException {
        LOGGER.debug("- begin");
        // The name is checked first, so a profile missing both its name and its server reports
        // only the missing name.
        if (StringUtils.isEmpty(vpnSettings.getProfileName())) {
            LOGGER.warn("[validateBase] - profile is missing");
            throw new VpnSettingsReaderException("Profile name can't be empty");
        }
        if (StringUtils.isEmpty(vpnSettings.getServerName())) {
            LOGGER.warn("[validateBase] - server name is missing");
            throw new VpnSettingsReaderException("Server name can't be empty");
        }
        LOGGER.debug("[validateBase] - end");
    }

    /**
     * Reads VPN profile name for logging and debugging purposes
     * @param index - index of selected VPN profile
     * @return VPN profile name
     */
    public String readProfileName(int index) {
        // Returns "" instead of throwing when the name is absent, because this path does not
        // validate.
        return settingsStorage.getValue(PROFILE_NAME.at(index)).getString().or("");
    }
}
