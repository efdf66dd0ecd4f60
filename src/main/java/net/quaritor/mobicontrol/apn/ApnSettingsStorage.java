/*
 * Persists and reads APN profiles kept in the shared SettingsStorage under the "APN" section. Each
 * profile's fields are stored under keys narrowed with at(i) to a profile index, and a separate
 * "count" key holds how many profiles exist. get(i) turns one index into an ApnSettings and fills
 * any missing field with a fallback. getAllApns calls get(i) for every index from 0 up to size().
 * A second section holds one serialized KeyValueString that maps MDM ids to GUIDs, and addMapping
 * and removeMapping each reload it, edit it and write the whole string back.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The global settings storage to save APN settings.
 */
public class ApnSettingsStorage extends BasePayloadStorage {
    /**
     * Fallback for every string field with no stored value, and the starting text of the mapping
     * string when none is stored.
     */
    public static final String DEFAULT_VALUE = "";
    static final String SECTION_APN = "APN";
    static final String AGENT_SECTION_APN = "APN-AgentMappings";

    /**
     * Field keys for one profile; callers narrow each of them with at(i) to a profile index before
     * reading or writing.
     */
    static final StorageKey IS_DEFAULT = StorageKey.forSectionAndKey(SECTION_APN, "IsDefault");
    static final StorageKey PASSWORD = StorageKey.forSectionAndKey(SECTION_APN, "Password");
    static final StorageKey USER_NAME = StorageKey.forSectionAndKey(SECTION_APN, "UserName");
    static final StorageKey AUTH_TYPE = StorageKey.forSectionAndKey(SECTION_APN, "AuthType");
    static final StorageKey ACCESS_POINT_TYPE = StorageKey.forSectionAndKey(SECTION_APN, "AccessPointType");
    static final StorageKey MMS_PORT_NUMBER = StorageKey.forSectionAndKey(SECTION_APN, "MmsPortNumber");
    static final StorageKey MMS_PROXY_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "MmsProxyAddress");
    static final StorageKey MMS_SERVER_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "MmsServerAddress");
    static final StorageKey PROXY_PORT_NUMBER = StorageKey.forSectionAndKey(SECTION_APN, "ProxyPortNumber");
    static final StorageKey PROXY_SERVER_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "ProxyServerAddress");
    static final StorageKey SERVER_ADDRESS = StorageKey.forSectionAndKey(SECTION_APN, "ServerAddress");
    static final StorageKey NETWORK_CODE = StorageKey.forSectionAndKey(SECTION_APN, "NetworkCode");
    static final StorageKey COUNTRY_CODE = StorageKey.forSectionAndKey(SECTION_APN, "CountryCode");
    static final StorageKey DISPLAY_NAME = StorageKey.forSectionAndKey(SECTION_APN, "DisplayName");
    static final StorageKey ACCESS_POINT_NAME = StorageKey.forSectionAndKey(SECTION_APN, "AccessPointName");
    /**
     * Read without at(i): one count for the whole section, which size() and so getAllApns rely on.
     */
    static final StorageKey KEY_APN_COUNT = StorageKey.forSectionAndKey(SECTION_APN, "count");
    static final StorageKey KEY_MDM_APN_ID = StorageKey.forSectionAndKey(SECTION_APN, "MdmId");
    static final StorageKey KEY_GUID_APN_ID = StorageKey.forSectionAndKey(SECTION_APN, "id");
    /**
     * Kept in its own section and not under an index; holds every MDM id to GUID pair as one
     * serialized string.
     */
    static final StorageKey AGENT_APN_MAPPINGS = StorageKey.forSectionAndKey(AGENT_SECTION_APN, "Mappings");
    static final StorageKey MVNO_TYPE = StorageKey.forSectionAndKey(SECTION_APN, "MvnoType");
    static final StorageKey MVNO_MATCHED_DATA = StorageKey.forSectionAndKey(SECTION_APN, "MvnoValue");

    @Inject
    public ApnSettingsStorage(final SettingsStorage storage) {
        super(SECTION_APN, storage);
    }

    /**
     * Builds a fresh ApnSettings from the stored fields at index i and never fails on a missing
     * field. An index with nothing stored yields empty strings, auth type 0, not default, MDM id
     * -1 and MVNO type NONE, with access point type "2" handled as described below.
     */
    public ApnSettings get(final int i) {
        ApnSettings apnSettings = new ApnSettings();

        apnSettings.setApnName(storage.getValue(ACCESS_POINT_NAME.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setDisplayName(storage.getValue(DISPLAY_NAME.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setMcc(storage.getValue(COUNTRY_CODE.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setMnc(storage.getValue(NETWORK_CODE.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setServer(storage.getValue(SERVER_ADDRESS.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setProxy(storage.getValue(PROXY_SERVER_ADDRESS.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setPort(storage.getValue(PROXY_PORT_NUMBER.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setMmscServer(storage.getValue(MMS_SERVER_ADDRESS.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setMmsProxy(storage.getValue(MMS_PROXY_ADDRESS.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setMmsPort(storage.getValue(MMS_PORT_NUMBER.at(i)).getString().or(DEFAULT_VALUE));

        // The stored access point type may be a numeric agent code or already a type string. With
        // no stored value, code "2" is parsed and mapped through AccessPointType. A value such as
        // "default" makes Integer.parseInt throw and is set as the type unchanged.
        final String accessPointCode = storage.getValue(ACCESS_POINT_TYPE.at(i)).getString().or("2");
        try {
            apnSettings.setApnType(AccessPointType.fromAgentCode(Integer.parseInt(accessPointCode)).getApnType());
        } catch (final NumberFormatException e) {
            apnSettings.setApnType(accessPointCode);
        }

        apnSettings.setAuthType(storage.getValue(AUTH_TYPE.at(i)).getInteger().or(0));
        apnSettings.setUser(storage.getValue(USER_NAME.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setPassword(storage.getValue(PASSWORD.at(i)).getString().or(DEFAULT_VALUE));
        apnSettings.setDefault(storage.getValue(IS_DEFAULT.at(i)).getBoolean().or(false));
        // Records the slot index the profile was read from.
        apnSettings.setIndex(i);
        apnSettings.setGuid(storage.getValue(KEY_GUID_APN_ID.at(i)).getString().or(DEFAULT_VALUE));
        // Read as a long here, while getId reads the same key as an int; -1 is used when nothing
        // is stored.
        apnSettings.setMdmId(storage.getValue(KEY_MDM_APN_ID.at(i)).getLong().or(-1L));
        // The stored integer code is mapped to its string form; an absent or unknown code becomes
        // NONE, whose string is empty.
        apnSettings.setMvnoType(MvnoType
                .fromEnumCode(storage.getValue(MVNO_TYPE.at(i)).getInteger().or(MvnoType.NONE.getCode()))
                .getMvnoType());
        apnSettings.setMvnoMatchedData(storage.getValue(MVNO_MATCHED_DATA.at(i)).getString().or(DEFAULT_VALUE));

        return apnSettings;
    }

    /**
     * Count of stored profiles, 0 when the count key is absent, which makes getAllApns return an
     * empty list.
     */
    public int size() {
        return storage.getValue(KEY_APN_COUNT).getInteger().or(0);
    }

    /**
     * Reads the MDM id at index i as an int, -1 when absent; setId writes the same key.
     */
    public int getId(final int i) {
        return storage.getValue(KEY_MDM_APN_ID.at(i)).getInteger().or(-1);
    }

    public void setId(final int i, final int id) {
        storage.setValue(KEY_MDM_APN_ID.at(i), StorageValue.fromInt(id));
    }

    public List<KeyValueString.Pair> getMappings() {
        return getMappingsKeyString().toList();
    }

    /**
     * Reloads the current mappings, adds the pair keyed by the decimal text of mdmId and rewrites
     * the whole string; for example mdmId 42 adds key "42".
     */
    public void addMapping(final long mdmId, final String guid) {
        KeyValueString keyValueString = getMappingsKeyString();
        keyValueString.addString(String.valueOf(mdmId), guid);

        setMappingKeyString(keyValueString);
    }

    private void setMappingKeyString(final KeyValueString keyValueString) {
        StorageValue value = StorageValue.fromString(keyValueString.serialize());
        storage.setValue(AGENT_APN_MAPPINGS, value);
    }

    /**
     * An absent mapping value starts from DEFAULT_VALUE, so callers get a KeyValueString to edit
     * even before any mapping exists.
     */
    private KeyValueString getMappingsKeyString() {
        return new KeyValueString(storage.getValue(AGENT_APN_MAPPINGS).getString().or(DEFAULT_VALUE));
    }

    /**
     * Same reload, edit and rewrite cycle as addMapping, with the key built by String.valueOf in
     * the same way so ids added there match here.
     */
    public void removeMapping(final Long mdmId) {
        KeyValueString keyValueString = getMappingsKeyString();
        keyValueString.remove(String.valueOf(mdmId));

        setMappingKeyString(keyValueString);
    }

    /**
     * Reads each index from 0 to size()-1 in order through get(i); no index is skipped, even one
     * whose fields are all empty.
     */
    public List<ApnSettings> getAllApns() {
        final int size = size();
        final List<ApnSettings> allApns = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            allApns.add(get(i));
        }
        return allApns;
    }
}
