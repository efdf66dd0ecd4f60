/*
 * Reads Wi-Fi network entries from the key-value settings storage, where each network's fields sit
 * under the Wifi section at a per-index key, and also writes and reads a saved SSID list in the
 * separate WifiConfig section. size() gives the entry count, and get(order) reads every field at
 * one index into a builder from the injected provider, decoding the EAP bitmask and the proxy mode
 * on the way. getWifiSettings walks indexes 0 to size()-1, compares quoted SSIDs and returns the
 * first readable match or null. clear deletes the Wifi section and the saved SSID list key but not
 * the extra domain suffix section.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This component takes care of reading all the stored Wifi settings.
 * <p>
 * The stored values can be queried through individual query methods.
 */
public class WifiSettingsStorage extends BasePayloadStorage {
    /**
     * Used only by getWifiSettings, to log an entry whose password cannot be read.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiSettingsStorage.class);
    private static final String SECTION_NAME = "Wifi";
    @VisibleForTesting
    static final String DEPRECATED_ENCRYPTED_PREFIX_1 = ";!@";
    private static final String DEPRECATED_ENCRYPTED_PREFIX_2 = "^;!@";
    /**
     * Bit flags in the stored EAP value; resolveEapMethod tests them from FAST down to TLS, so the
     * highest known bit wins.
     */
    private static final int TLS_MASK = 0x01;
    private static final int TTLS_MASK = 0x02;
    private static final int LEAP_MASK = 0x04;
    private static final int PEAP_MASK = 0x08;
    private static final int FAST_MASK = 0x10;

    @VisibleForTesting
    static final StorageKey SECTION_WIFI = StorageKey.forSection(SECTION_NAME);
    @VisibleForTesting
    static final StorageKey SECTION_WIFI_CONFIG = StorageKey.forSection("WifiConfig");
    /**
     * Per-entry keys get their index through at(index); Count and Remove are read as they stand,
     * with no index.
     */
    @VisibleForTesting
    static final StorageKey KEY_WIFI_COUNT = SECTION_WIFI.withKey("Count");
    @VisibleForTesting
    static final StorageKey KEY_WIFI_SSID = SECTION_WIFI.withKey("SSID");
    @VisibleForTesting
    static final StorageKey KEY_WIFI_MODE = SECTION_WIFI.withKey("M");
    @VisibleForTesting
    static final StorageKey KEY_PASSWORD = SECTION_WIFI.withKey("PW");
    @VisibleForTesting
    static final StorageKey KEY_REMOVE_ALL = SECTION_WIFI.withKey("Remove");
    @VisibleForTesting
    static final StorageKey KEY_EAP_MODE = SECTION_WIFI.withKey("PT");
    static final StorageKey KEY_ANON_IDENTITY = SECTION_WIFI.withKey("AnonIdentity");
    static final StorageKey KEY_USER_CERT_ISSUER = SECTION_WIFI.withKey("UserCertIssuer");
    static final StorageKey KEY_USER_CERT_SN = SECTION_WIFI.withKey("UserCertSn");
    static final StorageKey KEY_CA_CERT_ISSUER = SECTION_WIFI.withKey("CaCertIssuer");
    static final StorageKey KEY_CA_CERT_SN = SECTION_WIFI.withKey("CaCertSn");
    static final StorageKey KEY_PHASE2_AUTH = SECTION_WIFI.withKey("IDM");
    static final StorageKey KEY_USER = SECTION_WIFI.withKey("UN");
    static final StorageKey KEY_OPPORTUNISTIC_CACHING = SECTION_WIFI.withKey("OpportunisticKeyCaching");
    static final StorageKey KEY_AUTO_CONNECT = SECTION_WIFI.withKey("AutoConnect");
    static final StorageKey KEY_PROXY_MODE = SECTION_WIFI.withKey("ProxyMode");
    static final StorageKey KEY_PROXY_HOST = SECTION_WIFI.withKey("ProxyHost");
    static final StorageKey KEY_PROXY_PORT = SECTION_WIFI.withKey("ProxyPort");
    static final StorageKey KEY_PROXY_PAC_URL = SECTION_WIFI.withKey("ProxyPacUrl");
    static final StorageKey KEY_PROXY_EXCLUDE_LIST = SECTION_WIFI.withKey("ProxyExcludeList");
    static final StorageKey KEY_DOMAIN_SUFFIX_MATCH = SECTION_WIFI.withKey("domainSuffixMatch");
    static final StorageKey KEY_DISABLE_MAC_RANDOMIZATION = SECTION_WIFI.withKey("DisableMacRandomization");
    /**
     * Lives outside the Wifi section, so clear has to delete it separately.
     */
    static final StorageKey SAVED_SSID_LIST = SECTION_WIFI_CONFIG.withKey("savedSSIDList");
    /**
     * Keyed by SSID rather than by index; get falls back to it when no indexed domain suffix is
     * stored.
     */
    static final StorageKey SECTION_WIFI_EXTRA_DOMAIN_SUFFIX_MATCH = StorageKey.forSection("WifiExtraDomainSuffixMatch");

    /**
     * get asks this provider for a builder on every call.
     */
    private final Provider<WifiSettingsBuilder> wifiSettingsBuilderProvider;

    @Inject
    protected WifiSettingsStorage(final SettingsStorage storage, final Provider<WifiSettingsBuilder> wifiSettingsBuilderProvider) {
        super(SECTION_NAME, storage);
        this.wifiSettingsBuilderProvider = wifiSettingsBuilderProvider;
    }

    /**
     * Returns the number of all Wiﬁ settings stored.
     */
    public int size() {
        // A missing Count reads as 0, so getWifiSettings then returns null at once.
        return storage.getValue(KEY_WIFI_COUNT).getInteger().or(0);
    }

    @VisibleForTesting
    WifiEapMethod resolveEapMethod(int index) {
        // Example: a stored 0x0C (PEAP and LEAP bits) gives PEAP, because PEAP is tested first; a
        // missing, zero or negative value, or one with only bits above 0x10, gives NONE.
        final int eapValue = storage.getValue(KEY_EAP_MODE.at(index)).getInteger().or(0);
        if (eapValue > 0) {
            if ((eapValue & FAST_MASK) != 0) {
                return WifiEapMethod.FAST;
            } else if ((eapValue & PEAP_MASK) != 0) {
                return WifiEapMethod.PEAP;
            } else if ((eapValue & LEAP_MASK) != 0) {
                return WifiEapMethod.LEAP;
            } else if ((eapValue & TTLS_MASK) != 0) {
                return WifiEapMethod.TTLS;
            } else if ((eapValue & TLS_MASK) != 0) {
                return WifiEapMethod.TLS;
            }
        }
        return WifiEapMethod.NONE;
    }

    WifiProxyMode resolveProxyMode(int index) {
        // A missing mode is passed to WifiProxyMode.fromMode as 0.
        final int mode = storage.getValue(KEY_PROXY_MODE.at(index)).getInteger().or(0);
        return WifiProxyMode.fromMode(mode);
    }


    public String getSsid(int order) {
        // Null when no SSID is stored at this index.
        return storage.getValue(KEY_WIFI_SSID.at(order)).getString().orNull();
    }

    public void clear() {
        storage.deleteSection(SECTION_WIFI.getSection());
        storage.deleteKey(SAVED_SSID_LIST);
    }

    /**
     * Determines whether all previously installed WiFi settings should be removed before installing the new ones.
     *
     * @return <code>true</code> if current WiFi settings should be removed
     */
    public boolean shouldRemoveAll() {
        // Any non-zero integer means remove all; a missing value means keep the installed
        // settings.
        final Optional<Integer> remove = storage.getValue(KEY_REMOVE_ALL).getInteger();
        return remove.or(0) != 0;
    }


    /**
     * Stores the found SSID list within the SSID meta-data storage section.
     */
    public void storeSSIDList(final List<String> ssidList) {
        // A null or empty list is stored as an empty string instead of a serialized array.
        if (!Optional.fromNullable(ssidList).isPresent() || ssidList.isEmpty()) {
            storage.setValue(SAVED_SSID_LIST, StorageValue.fromString(""));
        } else {
            String[] ssidArray = ssidList.toArray(new String[ssidList.size()]);
            storage.setValue(SAVED_SSID_LIST, StorageValue.fromStorageValueSerializable(ssidArray));
        }
    }

    /**
     * Reads the stored SSID list.
     */
    public List<String> readSSIDList() {
        // Null when nothing readable as a String array is stored, which gives an immutable empty
        // list; otherwise Arrays.asList gives a fixed-size list backed by the array.
        String[] ssidArray = storage.getValue(SAVED_SSID_LIST).getStorageValueSerializable(String[].class).orNull();

        if (ssidArray == null) {
            return Collections.emptyList();
        } else {
            return Arrays.asList(ssidArray);
        }
    }

    /**
     * Null counts as not encrypted, so an entry with no password passes get's check.
     */
    static boolean isEncryptedWithDeprecatedAlgorithm(String wifiPassword) {
        if (wifiPassword == null) {
            return false;
        }
        return wifiPassword.startsWith(DEPRECATED_ENCRYPTED_PREFIX_1) || wifiPassword.startsWith(DEPRECATED_ENCRYPTED_PREFIX_2);
    }

    /**
     * Returns settings of the Wiﬁ network stored at the given position.
     */
    public WifiSettings get(int order) throws WifiEncryptionException {
        // The password is read and checked first, so an entry with a deprecated prefix fails
        // before any builder is taken.
        final String password = storage.getValue(KEY_PASSWORD.at(order)).getString().orNull();
        if (isEncryptedWithDeprecatedAlgorithm(password)) {
            throw new WifiEncryptionException("Cannot decrypt WiFi password");
        }

        // A missing code defaults to NONE's code; if byCode returns null, the builder call below
        // sets NONE instead.
        final WifiPhase2Auth phase2Auth = WifiPhase2Auth.byCode(this.storage.getValue(KEY_PHASE2_AUTH.at(order))
                .getInteger()
                .or(WifiPhase2Auth.NONE.getCode()));

        WifiSettingsBuilder wifiSettingsBuilder = wifiSettingsBuilderProvider.get();

        // The configuration version id is set to the same SSID string as withSsid, and withSsid
        // has to run before the domain suffix lookup below, which reads the SSID back from the
        // builder. Defaults: key caching on, auto-connect off, MAC randomization flag 0. The
        // extra-section lookup runs even when the indexed key holds a value, because it is the
        // argument to or.
        wifiSettingsBuilder
                .withConfigurationVersionId(storage.getValue(KEY_WIFI_SSID.at(order)).getString().orNull())
                .withSsid(storage.getValue(KEY_WIFI_SSID.at(order)).getString().orNull())
                .withWifiSecurity(WiFiSecurity.byMode(storage.getValue(KEY_WIFI_MODE.at(order)).getInteger().or(0)))
                .withPhase2Auth(phase2Auth == null ? WifiPhase2Auth.NONE : phase2Auth)
                .withUser(storage.getValue(KEY_USER.at(order)).getString().orNull())
                .withPassword(password)
                .withUserCertificateIssuer(storage.getValue(KEY_USER_CERT_ISSUER.at(order)).getString().orNull())
                .withCaCertificateIssuer(storage.getValue(KEY_CA_CERT_ISSUER.at(order)).getString().orNull())
                .withOpportunisticKeyCachingOn(storage.getValue(KEY_OPPORTUNISTIC_CACHING.at(order)).getBoolean().or(true))
                .withAutoConnect(storage.getValue(KEY_AUTO_CONNECT.at(order)).getBoolean().or(false))
                .withAnonymousIdentity(storage.getValue(KEY_ANON_IDENTITY.at(order)).getString().orNull())
                .withProxyMode(resolveProxyMode(order))
                .withProxyAddress(storage.getValue(KEY_PROXY_HOST.at(order)).getString().orNull())
                .withProxyPort(storage.getValue(KEY_PROXY_PORT.at(order)).getString().orNull())
                .withProxyPacURL(storage.getValue(KEY_PROXY_PAC_URL.at(order)).getString().orNull())
                .withProxyExcludeList(storage.getValue(KEY_PROXY_EXCLUDE_LIST.at(order)).getString().orNull())
                .withDisableMacRandomization(storage.getValue(KEY_DISABLE_MAC_RANDOMIZATION.at(order)).getInteger().or(0));
        // Falls back to the value stored per SSID in the extra domain suffix section
        wifiSettingsBuilder.withDomainSuffixMatch(
                storage.getValue(KEY_DOMAIN_SUFFIX_MATCH.at(order))
                        .getString().or(getExtraDomainValue(wifiSettingsBuilder.getSsid()))
                        .orNull());

        // The EAP method comes from the bitmask decoding in resolveEapMethod; the two certificate
        // serial numbers follow as separate calls.
        wifiSettingsBuilder.withEapMethod(resolveEapMethod(order));
        wifiSettingsBuilder.withUserCertificateSn(storage.getValue(KEY_USER_CERT_SN.at(order)).getString().orNull());
        wifiSettingsBuilder.withCaCertificateSn(storage.getValue(KEY_CA_CERT_SN.at(order)).getString().orNull());

        return wifiSettingsBuilder.build();
    }

    /**
     * Returns the previously stored WifiSettings for the ssid.
     * @param ssid   Ssid for which {@link WifiSettings} are to be returned
     */
    public WifiSettings getWifiSettings(String ssid) {
        // Each step reads one SSID by index, up to the stored count, until a match is found.
        int numberOfSettings = size();
        if (numberOfSettings == 0) {
            return null;
        }
        for (int counter = 0; counter < numberOfSettings; counter++) {
            try {
                // Retrieve the Ssid and convert it to quoted string
                String currentSsid = getSsid(counter);
                // The stored SSID goes through StringUtils.convertToQuotedString before the
                // comparison, so the caller must pass the SSID in that converted form.
                if (currentSsid != null && StringUtils.convertToQuotedString(currentSsid).equals(ssid)) {
                        return this.get(counter);
                }
            } catch (WifiEncryptionException e) {
                // The entry is logged and skipped, and the loop goes on, so a later entry with the
                // same SSID can still be returned.
                LOGGER.error("Cannot decrypt WiFi password", e);
            }
        }
        // No entry matched, or every match had an unreadable password.
        return null;
    }

    /**
     * Reads the domain suffix match stored for the given SSID in the extra domain suffix section.
     */
    private Optional<String> getExtraDomainValue(String name) {
        // Absent when nothing is stored under that SSID.
        return storage.getValue(SECTION_WIFI_EXTRA_DOMAIN_SUFFIX_MATCH.withKey(name)).getString();
    }
}
