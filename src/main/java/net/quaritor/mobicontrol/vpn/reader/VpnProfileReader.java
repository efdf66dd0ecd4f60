package net.quaritor.mobicontrol.vpn.reader;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.VpnCertificateSettings;
import net.quaritor.mobicontrol.vpn.VpnClientSettings;
import net.quaritor.mobicontrol.vpn.VpnProfile;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;
import net.quaritor.mobicontrol.vpn.VpnSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Produces VpnProfile objects based on a settings storage contents
 */
public class VpnProfileReader {
    private static final StorageKey ACCOUNT_TYPE = StorageKey.forSectionAndKey("VPN", "Type");
    private static final StorageKey CLIENT_TYPE = StorageKey.forSectionAndKey("VPN", "Client");
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnProfileReader.class);

    private final VpnCertificateSettingsReader certificateSettingsReader;
    private final VpnSettingsReader vpnSettingsReader;
    /**
     * Both maps are keyed by the stored Type and Client strings. A value with no map entry makes
     * the profile unreadable rather than falling back to another reader.
     */
    private final Map<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaders;
    private final Map<String, VpnClientSettingsReader> vpnClientSettingsReaders;
    private final SettingsStorage settingsStorage;

    @Inject
    public VpnProfileReader(final VpnCertificateSettingsReader certificateSettingsReader, final VpnSettingsReader vpnSettingsReader,
                            final Map<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaders,
                            final Map<String, VpnClientSettingsReader> vpnClientSettingsReaders,
                            final SettingsStorage settingsStorage) {
        this.certificateSettingsReader = certificateSettingsReader;
        this.vpnSettingsReader = vpnSettingsReader;
        this.vpnProtocolSettingsReaders = vpnProtocolSettingsReaders;
        this.vpnClientSettingsReaders = vpnClientSettingsReaders;
        this.settingsStorage = settingsStorage;
    }

    /**
     * Creates a VpnProfile object.
     *
     * @param index - index of VPN profile
     * @return {@link VpnProfile} object
     * @throws VpnSettingsReaderException
     */
    public VpnProfile read(int index) throws VpnSettingsReaderException {
        LOGGER.debug("- begin - index: {}", index);
        // Order matters. Base settings are read and validated first, so a profile without a name
        // or server fails before the client and protocol type lookups. The certificate reader,
        // which never throws, runs last.
        VpnSettings vpnSettings = vpnSettingsReader.read(index);
        VpnClientSettings clientSettings = readClientSettings(index);
        VpnProtocolSettings protocolSettings = readProtocolSettings(index);
        VpnCertificateSettings certSettings = certificateSettingsReader.read(index);

        return new VpnProfile(vpnSettings, clientSettings, protocolSettings, certSettings);
    }

    /**
     * Reads VPN Client settings from a given VPN configuration.
     *
     * @param index Index of the VPN profile.
     * @return Client settings for VpnProfile
     * @throws VpnSettingsReaderException In case of an unsupported client type.
     */
    private VpnClientSettings readClientSettings(int index) throws VpnSettingsReaderException {
        // A missing Client key falls back to the default client. A stored but unknown value is
        // rejected rather than defaulted.
        String clientType = settingsStorage.getValue(CLIENT_TYPE.at(index)).getString().or(DefaultVpnClientSettingsReader.DEFAULT_CLIENT);

        if (!vpnClientSettingsReaders.containsKey(clientType)) {
            throw new VpnSettingsReaderException("Unsupported client type " + clientType);
        }

        VpnClientSettingsReader clientSettingsReader = vpnClientSettingsReaders.get(clientType);
        return clientSettingsReader.read(index);
    }

    /**
     * Reads VPN Protocol settings from a given VPN configuration.
     *
     * @param index Index of the VPN profile.
     * @return Protocol settings for VpnProfile
     * @throws VpnSettingsReaderException In case of malformed or missing parameters.
     */
    private VpnProtocolSettings readProtocolSettings(int index) throws VpnSettingsReaderException {
        Optional<String> protocolType = settingsStorage.getValue(ACCOUNT_TYPE.at(index)).getString();
        // Unlike the client type, the protocol type has no default, so a missing Type key is an
        // error.
        if (!protocolType.isPresent()) {
            throw new VpnSettingsReaderException("Missing protocol type parameter for VPN configuration with index " + index);
        } else if (!vpnProtocolSettingsReaders.containsKey(protocolType.get())) {
            throw new VpnSettingsReaderException("Unsupported protocol type " + protocolType.get());
        }
        VpnProtocolSettingsReader protocolSettingsReader = vpnProtocolSettingsReaders.get(protocolType.get());
        return protocolSettingsReader.read(index);
    }

    /**
     * Return profile name for debugging and logging purposes
     *
     * @param index - index of vpn profile for which profile name is read
     * @return - VPN profile name
     */
    public String readProfileName(int index) {
        // Delegates without validation, so this returns an empty string when no name is stored.
        return vpnSettingsReader.readProfileName(index);
    }
}
