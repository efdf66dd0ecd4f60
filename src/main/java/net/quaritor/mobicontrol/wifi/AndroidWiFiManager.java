/*
 * Adapts Android's WifiManager to the agent's WiFiManager interface. Platform configurations,
 * connection info, scan results and DHCP info are wrapped in holder objects. Adding or updating a
 * network first turns the agent's WifiSettings into a WifiConfiguration. That conversion picks key
 * management by security type and quotes the SSID and passphrase. For EAP it builds an enterprise
 * config from certificates looked up in the agent's metadata and data storage. Methods that take
 * an SSID resolve it through findAccessPoint, which walks the configured networks. Conversion
 * problems reach callers as ERROR_NETWORK_ID rather than as exceptions.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.cert.CertificateType;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi networks on Android's WifiManager. Adding, updating and removing networks needs the agent to be the
 * device (or profile) owner on current Android versions.
 */
@SuppressWarnings("deprecation")
public class AndroidWiFiManager implements WiFiManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidWiFiManager.class);
    /**
     * A password of exactly this length is taken as a raw hex key and passed unquoted, while any
     * other length is treated as a passphrase and quoted.
     */
    private static final int PSK_HEX_LENGTH = 64;

    private final Context context;
    private final WifiManager wifiManager;
    private final CertificateMetadataStorage certificateMetadataStorage;
    private final CertificateDataStorage certificateDataStorage;

    @Inject
    public AndroidWiFiManager(final Context context, final CertificateMetadataStorage certificateMetadataStorage,
                              final CertificateDataStorage certificateDataStorage) {
        this.context = context;
        // The application context keeps the service from being tied to a shorter-lived context.
        // The result can be null, which isValidWifiManager reports.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.certificateMetadataStorage = certificateMetadataStorage;
        this.certificateDataStorage = certificateDataStorage;
    }

    @Override
    public boolean connect() {
        return wifiManager.reconnect();
    }

    @Override
    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    @Override
    public boolean startScan() {
        return wifiManager.startScan();
    }

    @Override
    public boolean isWifiSupported() {
        // The null check runs first, so a missing service gives false before the package manager
        // is asked for the Wi-Fi feature.
        return isValidWifiManager() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    @Override
    public boolean isValidWifiManager() {
        return wifiManager != null;
    }

    @Override
    public List<WifiConfigurationHolder> getConfiguredNetworks() {
        // The platform may return null. Callers then get an empty list instead.
        final List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null) {
            return Collections.emptyList();
        }
        final List<WifiConfigurationHolder> holders = new ArrayList<>(networks.size());
        for (final WifiConfiguration network : networks) {
            holders.add(new AndroidWifiConfigurationHolder(network));
        }
        return holders;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public boolean setWifiEnabled(final boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    @Override
    public WifiInfoHolder getConnectionInfo() {
        // The connection info is read once here, and the returned holder reports that snapshot.
        // When the platform gave no info, each getter falls back to null, 0 or NO_NETWORK_ID.
        final WifiInfo info = wifiManager.getConnectionInfo();
        return new WifiInfoHolder() {
            @Override
            public boolean isValid() {
                return info != null;
            }

            @Override
            public String getSsid() {
                return info == null ? null : info.getSSID();
            }

            @Override
            public String getMacAddress() {
                return info == null ? null : info.getMacAddress();
            }

            @Override
            public int getRssi() {
                return info == null ? 0 : info.getRssi();
            }

            @Override
            public String getBssid() {
                return info == null ? null : info.getBSSID();
            }

            @Override
            public int getNetworkId() {
                return info == null ? WiFiNetworkConstants.NO_NETWORK_ID : info.getNetworkId();
            }

            @Override
            public boolean hasValidNetworkId() {
                return getNetworkId() >= WiFiNetworkConstants.MIN_VALID_NETWORK_ID;
            }

            @Override
            public int getFrequency() {
                return info == null ? 0 : info.getFrequency();
            }

            @Override
            public int getSupplicantState() {
                // The supplicant state is reported as its enum ordinal, so the number follows the
                // declaration order of SupplicantState's constants.
                return info == null ? 0 : info.getSupplicantState().ordinal();
            }
        };
    }

    @Override
    public int updateAccessPoint(final WifiSettings wifiSettings, final AccessPointConfiguration accessPoint) {
        final WifiConfiguration configuration = toConfiguration(wifiSettings);
        // A configuration that cannot be converted, or an access point that is not present, gives
        // ERROR_NETWORK_ID without calling the platform.
        if (configuration == null || !accessPoint.isPresent()) {
            return WiFiNetworkConstants.ERROR_NETWORK_ID;
        }
        // The freshly built configuration takes the existing network's id, so updateNetwork
        // replaces that entry instead of adding a new one.
        configuration.networkId = accessPoint.get().getNetworkId();
        return wifiManager.updateNetwork(configuration);
    }

    @Override
    public int addAccessPoint(final WifiSettings wifiSettings) {
        final WifiConfiguration configuration = toConfiguration(wifiSettings);
        if (configuration == null) {
            return WiFiNetworkConstants.ERROR_NETWORK_ID;
        }
        // Only an id at or above MIN_VALID_NETWORK_ID is enabled. Passing false leaves the other
        // networks enabled. The id is returned whether or not it is valid, so callers check it
        // themselves.
        final int networkId = wifiManager.addNetwork(configuration);
        if (networkId >= WiFiNetworkConstants.MIN_VALID_NETWORK_ID) {
            wifiManager.enableNetwork(networkId, false);
        }
        return networkId;
    }

    @Override
    public boolean deleteAccessPoint(final AccessPointConfiguration accessPoint) {
        // An access point that is not present gives false without a platform call.
        return accessPoint.isPresent() && wifiManager.removeNetwork(accessPoint.get().getNetworkId());
    }

    @Override
    public boolean disableNetwork(final String ssid) {
        final AccessPointConfiguration accessPoint = findAccessPoint(ssid);
        // The network is looked up by SSID first, and an unknown SSID gives false without a
        // platform call.
        return accessPoint.isPresent() && disableNetwork(accessPoint.get().getNetworkId());
    }

    @Override
    public boolean disableNetwork(final int networkdId) {
        return wifiManager.disableNetwork(networkdId);
    }

    @Override
    public boolean enableNetwork(final String ssid, final boolean disableOthers) {
        final AccessPointConfiguration accessPoint = findAccessPoint(ssid);
        return accessPoint.isPresent() && enableNetwork(accessPoint.get().getNetworkId(), disableOthers);
    }

    @Override
    public boolean enableNetwork(final int networkdId, final boolean disableOthers) {
        return wifiManager.enableNetwork(networkdId, disableOthers);
    }

    @Override
    public boolean isConnected(final WifiConfigurationHolder wifiConfiguration) {
        final WifiInfo info = wifiManager.getConnectionInfo();
        // A network counts as connected only when the current connection's network id equals the
        // holder's id. With no connection info the result is false.
        return info != null && info.getNetworkId() == wifiConfiguration.getNetworkId();
    }

    /**
     * The SSID matches with or without its quotes.
     */
    @Override
    public AccessPointConfiguration findAccessPoint(final String ssid) {
        final String quoted = StringUtils.convertToQuotedString(ssid);
        WifiConfigurationHolder found = null;
        // The first network in platform order with the SSID wins, so a later duplicate entry is
        // never returned.
        for (final WifiConfigurationHolder network : getConfiguredNetworks()) {
            if (quoted.equals(StringUtils.convertToQuotedString(network.getSsid()))) {
                found = network;
                break;
            }
        }
        // The result is copied into a final local so the anonymous class below can capture it.
        final WifiConfigurationHolder result = found;
        return new AccessPointConfiguration() {
            @Override
            public boolean isPresent() {
                return result != null;
            }

            @Override
            public WifiConfigurationHolder get() {
                return result;
            }
        };
    }

    @Override
    public List<ScanResultsHolder> getScanResults() {
        final List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return Collections.emptyList();
        }
        final List<ScanResultsHolder> holders = new ArrayList<>(results.size());
        for (final ScanResult result : results) {
            holders.add(new ScanResultsHolder() {
                @Override
                public String getSsid() {
                    return result.SSID;
                }

                @Override
                public String getCapabilities() {
                    return result.capabilities;
                }

                @Override
                public int getSignal() {
                    // level is the raw signal strength in dBm as the platform reports it, not a
                    // bar count.
                    return result.level;
                }
            });
        }
        return holders;
    }

    @Override
    public String getCurrentSSID() {
        final WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    @Override
    public Integer getAccessPointStatus(final String ssid) {
        final AccessPointConfiguration accessPoint = findAccessPoint(ssid);
        // Gives null when no configured network has this SSID, and otherwise the platform's status
        // value for that network.
        return accessPoint.isPresent() ? accessPoint.get().getStatus() : null;
    }

    @Override
    public int calculateSignalLevel(final int rssi, final int numLevels) {
        // Maps an RSSI to one of numLevels buckets, from 0 to numLevels - 1.
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    @Override
    public boolean saveConfiguration() {
        return wifiManager.saveConfiguration();
    }

    @Override
    public DhcpInfoHolder getDhcpInfo() {
        // DHCP addresses are returned as the platform's packed ints. When the info is null, every
        // field reads 0.
        final DhcpInfo info = wifiManager.getDhcpInfo();
        return new DhcpInfoHolder() {
            @Override
            public int getGateway() {
                return info == null ? 0 : info.gateway;
            }

            @Override
            public int getNetmask() {
                return info == null ? 0 : info.netmask;
            }

            @Override
            public int getDns1() {
                return info == null ? 0 : info.dns1;
            }

            @Override
            public int getDns2() {
                return info == null ? 0 : info.dns2;
            }
        };
    }

    /**
     * The platform's description of the network, or null when its security can't be set up.
     */
    private WifiConfiguration toConfiguration(final WifiSettings settings) {
        final WifiConfiguration configuration = new WifiConfiguration();
        // The platform expects a text SSID in double quotes. For example, Office is stored as
        // "Office" in quotes.
        configuration.SSID = StringUtils.convertToQuotedString(settings.getSsid());
        final String password = settings.getPassword();
        switch (settings.getWifiSecurity()) {
            case NONE:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WEP:
                // WEP uses no key management and allows both open and shared authentication. The
                // key goes in slot 0, which is also set as the transmit key.
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.wepKeys[0] = WifiUtils.getWepKey(password);
                configuration.wepTxKeyIndex = 0;
                break;
            case WPA:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // For example, a 64-character hex string passes unquoted as the key itself, while
                // a 12-character passphrase is wrapped in quotes.
                configuration.preSharedKey = password != null && password.length() == PSK_HEX_LENGTH
                        ? password : StringUtils.convertToQuotedString(password);
                break;
            case EAP:
            case EAP_TLS:
                // EAP and EAP-TLS both allow WPA-EAP and 802.1X key management. They differ only
                // in how toEnterpriseConfig fills the enterprise settings.
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                try {
                    configuration.enterpriseConfig = toEnterpriseConfig(settings);
                } catch (IllegalArgumentException | GeneralSecurityException e) {
                    LOGGER.error("EAP method {} or its certificates are not available for {}", settings.getEapMethod(),
                            settings.getSsid(), e);
                    return null;
                }
                break;
            default:
                LOGGER.error("Unknown security for {}", settings.getSsid());
                // A security type with no case here yields no configuration.
                return null;
        }
        // Only the value 1 turns randomization off, and only from Android 13, where the setter
        // exists. Otherwise the platform's default stays.
        if (settings.getDisableMacRandomization() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            configuration.setMacRandomizationSetting(WifiConfiguration.RANDOMIZATION_NONE);
        }
        return configuration;
    }

    /**
     * The CA and (for TLS) the client certificate are the ones the agent stored, with their data, under the
     * payload's issuer and serial number; one it has not stored, or a client certificate without its key, is left
     * unset.
     */
    private WifiEnterpriseConfig toEnterpriseConfig(final WifiSettings settings) throws GeneralSecurityException {
        final WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
        // An EAP-TLS network given no EAP method falls back to TLS. For example, EAP_TLS with NONE
        // becomes TLS, while EAP with NONE stays NONE.
        final WifiEapMethod eapMethod = settings.getWifiSecurity() == WiFiSecurity.EAP_TLS
                && settings.getEapMethod() == WifiEapMethod.NONE ? WifiEapMethod.TLS : settings.getEapMethod();
        enterpriseConfig.setEapMethod(eapMethod.getNativeMode());
        // Methods other than TLS authenticate with a phase-2 method and the password. TLS relies
        // on the client key entry instead.
        if (eapMethod != WifiEapMethod.TLS) {
            enterpriseConfig.setPhase2Method(settings.getPhase2Auth().getNativeCode());
            enterpriseConfig.setPassword(settings.getPassword());
        } else if (settings.hasUserCert()) {
            // The metadata storage takes the issuer first, then the serial number.
            final CertificateMetadata user = certificateMetadataStorage.findCertificate(
                    settings.getUserCertificateIssuer(), settings.getUserCertificateSn());
            // Data and password are fetched only when the certificate was found. An unknown
            // certificate leaves both null, and no client key is set.
            final byte[] data = user == null ? null : certificateDataStorage.getData(user);
            final String password = user == null ? null : certificateDataStorage.getPassword(user);
            // Only a PKCS#12 bundle is turned into a client key entry, so stored data of any other
            // type sets none.
            if (data != null && CertificateHelper.getCertificateType(data, password) == CertificateType.PKCS12) {
                final KeyStore keyStore = CertificateHelper.createPkcsKeyStore(data, password);
                // The first alias in the bundle supplies both the private key and the certificate.
                final String alias = keyStore.aliases().nextElement();
                enterpriseConfig.setClientKeyEntry((PrivateKey) keyStore.getKey(alias, password.toCharArray()),
                        (X509Certificate) keyStore.getCertificate(alias));
            }
        }
        // The CA lookup runs for every EAP method, not only TLS. With no CA in the payload, or
        // none stored, no CA certificate is set.
        final CertificateMetadata ca = settings.hasCaCert() ? certificateMetadataStorage.findCertificate(
                settings.getCaCertificateIssuer(), settings.getCaCertificateSn()) : null;
        final byte[] caData = ca == null ? null : certificateDataStorage.getData(ca);
        if (caData != null) {
            enterpriseConfig.setCaCertificate((X509Certificate) CertificateHelper.getCertificate(
                    caData, certificateDataStorage.getPassword(ca)));
        }
        enterpriseConfig.setIdentity(settings.getUser());
        enterpriseConfig.setAnonymousIdentity(settings.getAnonymousIdentity());
        // An empty or missing suffix is skipped, so the platform's own value is left as it is.
        if (!StringUtils.isEmpty(settings.getDomainSuffixMatch())) {
            enterpriseConfig.setDomainSuffixMatch(settings.getDomainSuffixMatch());
        }
        return enterpriseConfig;
    }
}
