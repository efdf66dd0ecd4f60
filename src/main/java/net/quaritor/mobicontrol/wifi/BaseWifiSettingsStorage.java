/*
 * Reads indexed Wi-Fi network entries from a SettingsStorage and turns each one into a
 * WifiSettings through a builder that a subclass supplies. Each per-network value is stored under
 * a Wifi-section key suffixed with the entry index, so callers walk indexes from 0 up to size()
 * and call get for each. Absent values fall back to defaults through Guava Optional. The class
 * also keeps a saved SSID list in the WifiConfig section and looks up per-SSID domain suffix
 * fallbacks in a separate section.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Class is used to read Wi-Fi settings from storage.
 */
public abstract class BaseWifiSettingsStorage {
    /**
     * Both deprecated prefixes are checked on their own because neither string begins with the
     * other.
     */
    private static final String DEPRECATED_ENCRYPTED_PREFIX_2 = "^;!@";
    static final String DEPRECATED_ENCRYPTED_PREFIX_1 = ";!@";
    private static final String SECTION_NAME = "Wifi";
    /**
     * Bit flags within the stored EAP mode value; resolveEapMethod tests them from FAST down to
     * TLS, so when several are set the higher flag wins.
     */
    private static final int TLS_MASK = 0x0001;   // 00000001
    private static final int TTLS_MASK = 0x0002;  // 00000010
    private static final int LEAP_MASK = 0x0004;  // 00000100
    private static final int PEAP_MASK = 0x0008;  // 00001000
    private static final int FAST_MASK = 0x0010;  // 00010000
    /**
     * All network entry keys belong to this section, while the saved SSID list is in the separate
     * WifiConfig section, which is why clear deletes both.
     */
    static final StorageKey SECTION_WIFI = StorageKey.forSection(SECTION_NAME);
    static final StorageKey SECTION_WIFI_CONFIG = StorageKey.forSection("WifiConfig");

    /**
     * Count and Remove are read as plain keys; the per-network keys below are always read through
     * at(index).
     */
    static final StorageKey KEY_WIFI_COUNT = SECTION_WIFI.withKey("Count");
    static final StorageKey KEY_WIFI_SSID = SECTION_WIFI.withKey("SSID");
    static final StorageKey KEY_WIFI_MODE = SECTION_WIFI.withKey("M");
    static final StorageKey KEY_PASSWORD = SECTION_WIFI.withKey("PW");
    static final StorageKey KEY_REMOVE_ALL = SECTION_WIFI.withKey("Remove");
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
    static final StorageKey SAVED_SSID_LIST = SECTION_WIFI_CONFIG.withKey("savedSSIDList");
    /**
     * Fallback domain suffixes are keyed by SSID rather than by index, and clear leaves this
     * section in place.
     */
    static final StorageKey SECTION_WIFI_EXTRA_DOMAIN_SUFFIX_MATCH = StorageKey.forSection("WifiExtraDomainSuffixMatch");

    private final SettingsStorage storage;

    @Inject
    public BaseWifiSettingsStorage(final SettingsStorage storage) {
        // Failing here on a null storage lets every later read skip null checks.
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    /**
     * Gets size of stored WiFi settings.
     *
     * @return The size of stored WiFi settings.
     */
    public int size() {
        // An absent count yields 0, so empty storage reports no entries and callers' index loops
        // do not run.
        return storage.getValue(KEY_WIFI_COUNT)
                .getInteger()
                .or(0);
    }

    /**
     * Get payload type ID of the data retrieved from this class.
     *
     * @return payload type ID.
     */
    public int getPayloadTypeId() {
        // The payload type is looked up by the Wifi section name, the section that holds the
        // entries.
        return storage.getPayloadTypeId(SECTION_WIFI.getSection());
    }

    WifiEapMethod resolveEapMethod(final int index) {
        final int isEapMode = storage.getValue(KEY_EAP_MODE.at(index))
                .getInteger().or(0);

        // Only positive values are decoded, so zero and any negative value, even -1 with every bit
        // set, give NONE. Example: 0x0A carries the PEAP and TTLS bits; PEAP is tested first, so
        // PEAP is returned.
        if (isEapMode > 0) {
            if ((isEapMode & FAST_MASK) != 0) {
                return WifiEapMethod.FAST;
            } else if ((isEapMode & PEAP_MASK) != 0) {
                return WifiEapMethod.PEAP;
            } else if ((isEapMode & LEAP_MASK) != 0) {
                return WifiEapMethod.LEAP;
            } else if ((isEapMode & TTLS_MASK) != 0) {
                return WifiEapMethod.TTLS;
            } else if ((isEapMode & TLS_MASK) != 0){
                return WifiEapMethod.TLS;
            }
        }
        return  WifiEapMethod.NONE;
    }

    WifiProxyMode resolveProxyMode(final int index) {
        // An absent proxy mode is passed as 0, and WifiProxyMode.fromMode does the mapping.
        return WifiProxyMode.fromMode(storage.getValue(KEY_PROXY_MODE.at(index))
                .getInteger().or(0));
    }

    public String getSsid(final int index) {
        // Returns null when no SSID is stored at this index.
        return storage.getValue(KEY_WIFI_SSID.at(index))
                .getString().orNull();
    }

    /**
     * Clears stored WiFi settings.
     */
    public void clear() {
        // Deleting the section drops every entry along with the count and the remove-all flag; the
        // saved SSID list is deleted by its own key because it lives in WifiConfig.
        storage.deleteSection(SECTION_WIFI.getSection());
        storage.deleteKey(SAVED_SSID_LIST);
    }

    /**
     * Checks whether all WiFi configurations must be removed.
     *
     * @return true if all WiFi configurations must be removed.
     */
    public boolean shouldRemoveAll() {
        final int remove = storage.getValue(KEY_REMOVE_ALL)
                .getInteger()
                .or(0);

        // Any nonzero value, negatives included, requests removal; an absent value means keep.
        return remove != 0;
    }

    /**
     * Store the list of SSID in the storage
     *
     * @param ssidList List of SSID set in the payload
     */
    public void storeSSIDList(final List<String> ssidList) {
        // A null or empty list writes an empty string instead of deleting the key.
        if (Optional.fromNullable(ssidList).isPresent() && !ssidList.isEmpty()) {
            String[] ssidArray = new String[ssidList.size()];
            ssidArray = ssidList.toArray(ssidArray);
            // The list is stored as a String[] so readSSIDList can read back that same type.
            storage.setValue(SAVED_SSID_LIST, StorageValue.fromStorageValueSerializable(ssidArray));
        } else {
            storage.setValue(SAVED_SSID_LIST, StorageValue.fromString(""));
        }
    }

    /**
     * Retrieve the list of available SSID
     *
     * @return List of SSID
     */
    public List<String> readSSIDList() {
        final String[] ssidArray = storage.getValue(SAVED_SSID_LIST)
                .getStorageValueSerializable(String[].class)
                .orNull();
        // When no String[] can be read back, an immutable empty list is returned.
        if (ssidArray == null) {
            return Collections.emptyList();
        }
        // The list is fixed-size and backed by the array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(ssidArray);
    }

    static boolean isEncryptedWithDeprecatedAlgorithm(final String password) {
        // A null password is not treated as deprecated, so entries without a password pass
        // through.
        return password != null && (password.startsWith(DEPRECATED_ENCRYPTED_PREFIX_1) || password.startsWith(DEPRECATED_ENCRYPTED_PREFIX_2));
    }

    /**
     * Get WiFi settings by index.
     *
     * @param index index of the required WiFi settings.
     * @return the WiFi settings.
     * @throws WifiEncryptionException when resolved passwords string is encrypted with deprecated algorithm.
     */
    public WifiSettings get(final int index) throws WifiEncryptionException {
        // The password is checked before anything else is read, so a deprecated entry fails before
        // any building starts.
        final String password = storage.getValue(KEY_PASSWORD.at(index)).getString().orNull();
        if (isEncryptedWithDeprecatedAlgorithm(password)) {
            throw new WifiEncryptionException("Cannot decrypt WiFi password");
        }
        // A phase 2 code that byCode resolves to null is replaced by NONE below.
        final WifiPhase2Auth auth = WifiPhase2Auth.byCode(storage.getValue(KEY_PHASE2_AUTH.at(index))
                .getInteger()
                .or(WifiPhase2Auth.NONE.getCode()));
        final WifiSettingsBuilder wifiSettingsBuilder = getWifiSettingsBuilder();
        // Defaults for absent values are security mode 0, key caching on and auto-connect off.
        // Absent strings stay null.
        wifiSettingsBuilder
                .withConfigurationVersionId(storage.getValue(KEY_WIFI_SSID.at(index)).getString().orNull())
                .withSsid(storage.getValue(KEY_WIFI_SSID.at(index)).getString().orNull())
                .withWifiSecurity(WiFiSecurity.byMode(storage.getValue(KEY_WIFI_MODE.at(index))
                        .getInteger()
                        .or(0)))
                .withPhase2Auth(auth == null ? WifiPhase2Auth.NONE : auth)
                .withUser(storage.getValue(KEY_USER.at(index)).getString().orNull())
                .withPassword(password)
                .withUserCertificateIssuer(storage.getValue(KEY_USER_CERT_ISSUER.at(index)).getString().orNull())
                .withCaCertificateIssuer(storage.getValue(KEY_CA_CERT_ISSUER.at(index)).getString().orNull())
                .withOpportunisticKeyCachingOn(storage.getValue(KEY_OPPORTUNISTIC_CACHING.at(index))
                        .getBoolean()
                        .or(true))
                .withAutoConnect(storage.getValue(KEY_AUTO_CONNECT.at(index)).getBoolean().or(false))
                .withAnonymousIdentity(storage.getValue(KEY_ANON_IDENTITY.at(index)).getString().orNull())
                .withProxyMode(resolveProxyMode(index))
                .withProxyAddress(storage.getValue(KEY_PROXY_HOST.at(index)).getString().orNull())
                .withProxyPort(storage.getValue(KEY_PROXY_PORT.at(index)).getString().orNull())
                .withProxyPacURL(storage.getValue(KEY_PROXY_PAC_URL.at(index)).getString().orNull())
                .withProxyExcludeList(storage.getValue(KEY_PROXY_EXCLUDE_LIST.at(index)).getString().orNull());

        // This runs after the chain because the fallback lookup needs the SSID already set in the
        // builder. The entry's own domainSuffixMatch wins, then the value stored under its SSID in
        // the extra section, and otherwise null. The fallback lookup runs even when the entry's
        // own value is present.
        wifiSettingsBuilder.withDomainSuffixMatch(storage.getValue(KEY_DOMAIN_SUFFIX_MATCH.at(index))
                .getString().or(getExtraDomainValue(wifiSettingsBuilder.getSsid())).orNull());
        wifiSettingsBuilder.withEapMethod(resolveEapMethod(index));
        wifiSettingsBuilder.withUserCertificateSn(storage.getValue(KEY_USER_CERT_SN.at(index)).getString().orNull());
        wifiSettingsBuilder.withCaCertificateSn(storage.getValue(KEY_CA_CERT_SN.at(index)).getString().orNull());
        return wifiSettingsBuilder.build();
    }

    /**
     * Subclasses supply the builder. get fills it once per entry and then calls build.
     */
    abstract WifiSettingsBuilder getWifiSettingsBuilder();

    /**
     * Looks up the fallback domain suffix stored under this SSID in the extra section.
     */
    private Optional<String> getExtraDomainValue(final String ssid) {
        return storage.getValue(SECTION_WIFI_EXTRA_DOMAIN_SUFFIX_MATCH.withKey(ssid)).getString();
    }
}
