/*
 * Reads Exchange account settings from the "XEAS" settings section into account objects supplied
 * by a subclass through createSettingsInstance. Each value sits under a key suffixed with the
 * container id and addressed by the account's index, and the read helpers fall back to an empty
 * string, zero or false when a value is missing. get fills an account field by field, applies
 * simple-sync overrides and a display-name fallback, then records a stored and a freshly
 * calculated policy hash on the account. updateUserParameters finds accounts by id and writes only
 * user, password and email address back into storage.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.ConfigurationReader;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.exchange.ExchangeStorageException;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Reads ActiveSync configuration.
 */
public abstract class BaseExchangeConfigurationReader extends BasePayloadStorage implements ConfigurationReader {

    public static final String SECTION_EAS = "XEAS";
    public static final String POLICY_HASH_SUBKEY = "policy_hash";

    /**
     * Sentinel index that get refuses with IllegalArgumentException; any other value, including
     * other negatives, is passed on to storage.
     */
    protected static final int COMPLETELY_INVALID_INDEX = -10;

    /**
     * Holds how many accounts a container has; getCount reads it with the container id as suffix
     * and treats a missing value as zero.
     */
    public static final StorageKey KEY_ACCOUNT_COUNT = StorageKey.forSectionAndKey(SECTION_EAS, "accountCount");

    public static final StorageKey ID = StorageKey.forSectionAndKey(SECTION_EAS, "id");

    public static final StorageKey PAYLOAD_ID = StorageKey.forSectionAndKey(SECTION_EAS, "payloadId");

    public static final StorageKey DOMAIN = StorageKey.forSectionAndKey(SECTION_EAS, "domain");

    public static final StorageKey SERVER = StorageKey.forSectionAndKey(SECTION_EAS, "server");

    public static final StorageKey USER = StorageKey.forSectionAndKey(SECTION_EAS, "user");

    public static final StorageKey EMAIL_ADDRESS = StorageKey.forSectionAndKey(SECTION_EAS, "emailAddress");

    public static final StorageKey DISPLAY_NAME = StorageKey.forSectionAndKey(SECTION_EAS, "displayName");

    public static final StorageKey EMAIL_SYNC_PERIOD = StorageKey.forSectionAndKey(SECTION_EAS, "emailSyncPeriod");

    public static final StorageKey PASSWORD = StorageKey.forSectionAndKey(SECTION_EAS, "password");

    public static final StorageKey TYPE = StorageKey.forSectionAndKey(SECTION_EAS, "type");

    public static final StorageKey PEAK_DAYS = StorageKey.forSectionAndKey(SECTION_EAS, "peakDays");

    public static final StorageKey PEAK_SCHEDULE = StorageKey.forSectionAndKey(SECTION_EAS, "peakSyncSchedule");

    public static final StorageKey PEAK_START_TIME = StorageKey.forSectionAndKey(SECTION_EAS, "peakStartTime");

    public static final StorageKey PEAK_END_TIME = StorageKey.forSectionAndKey(SECTION_EAS, "peakEndTime");

    public static final StorageKey OFF_PEAK_SCHEDULE = StorageKey.forSectionAndKey(SECTION_EAS, "offpeakSyncSchedule");

    public static final StorageKey SYNC_IN_ROAMING = StorageKey.forSectionAndKey(SECTION_EAS, "syncInRoaming");

    public static final StorageKey ENABLE_SIMPLE_SYNC = StorageKey.forSectionAndKey(SECTION_EAS, "enableSimpleSync");

    public static final StorageKey ENABLE_CALENDAR_SYNC = StorageKey.forSectionAndKey(SECTION_EAS, "calendarSyncEnabled");

    public static final StorageKey CALENDAR_SYNC_PERIOD = StorageKey.forSectionAndKey(SECTION_EAS, "calendarSyncPeriod");

    public static final StorageKey ENABLE_HTML = StorageKey.forSectionAndKey(SECTION_EAS, "allowHtml");

    public static final StorageKey EMAIL_SIZE = StorageKey.forSectionAndKey(SECTION_EAS, "emailSize");

    public static final StorageKey CERTIFICATE_ISSUER = StorageKey.forSectionAndKey(SECTION_EAS, "UserCertIssuer");

    public static final StorageKey CERTIFICATE_SN = StorageKey.forSectionAndKey(SECTION_EAS, "UserCertSn");

    /**
     * NEGATIVE_2 is what convertSyncSchedule returns for a stored -1; the other two build the
     * simple-sync peak end time, 24 << 16 = 1572864, which puts 24 in the upper 16 bits.
     */
    private static final int NEGATIVE_2 = -2;
    private static final int NUMBER_BITS_IN_2_BYTES = 16;
    private static final short HOURS_PER_DAY_24 = 24;

    protected BaseExchangeConfigurationReader(SettingsStorage settingsStorage) {
        super(SECTION_EAS, settingsStorage);
    }

    /**
     * get calls this once per read and fills whatever it returns.
     */
    protected abstract BaseExchangeAccount createSettingsInstance();

    /**
     * The id must be set before calculateAndStoreHash runs at the end, since the stored hash key
     * is named after it, and the simple-sync block must follow the peak reads or the stored peak
     * values would replace its overrides.
     */
    public BaseExchangeAccount get(Container container, int index) {
        if (index == COMPLETELY_INVALID_INDEX) {
            throw new IllegalArgumentException("Index for reading is not set properly");
        }

        BaseExchangeAccount result = createSettingsInstance();
        result.setId(readString(ID, container, index));
        result.setType(EmailType.fromString(readString(TYPE, container, index)));
        result.setDomain(readString(DOMAIN, container, index));
        result.setServer(readString(SERVER, container, index));
        result.setUser(readString(USER, container, index));
        result.setPassword(readString(PASSWORD, container, index));
        result.setEmailAddress(readString(EMAIL_ADDRESS, container, index));
        result.setEmailSyncPeriod(readInt(EMAIL_SYNC_PERIOD, container, index));

        result.setSyncInRoaming(readBool(SYNC_IN_ROAMING, container, index));

        result.setOffPeakSyncSchedule(convertSyncSchedule(readInt(OFF_PEAK_SCHEDULE, container, index)));
        result.setPeakSyncSchedule(convertSyncSchedule(readInt(PEAK_SCHEDULE, container, index)));

        result.parsePeakStartTime(readInt(PEAK_START_TIME, container, index));
        result.parsePeakEndTime(readInt(PEAK_END_TIME, container, index));
        result.parsePeakDays(readString(PEAK_DAYS, container, index));
        result.setCalendarSyncEnabled(readBool(ENABLE_CALENDAR_SYNC, container, index));
        result.setCalendarSyncPeriod(readInt(CALENDAR_SYNC_PERIOD, container, index));

        result.setHtmlEnabled(readBool(ENABLE_HTML, container, index));
        result.setEmailSize(readInt(EMAIL_SIZE, container, index));

        // Certificate issuers and serial numbers can be stored in device scope (non-user scoped),
        // so values are read from container scope and, if empty, from device scope.
        result.setCertificateIssuer(getStringFromContainerOrDevice(CERTIFICATE_ISSUER, container, index));

        String certificateSn = getStringFromContainerOrDevice(CERTIFICATE_SN, container, index);
        if (certificateSn == null) {
            result.setCertificateSn(null);
        } else {
            result.setCertificateSn(certificateSn);
        }

        // If this is Simple Sync override Advance Sync options.
        result.setSimpleSync(readBool(ENABLE_SIMPLE_SYNC, container, index));
        // With simple sync on, peak days are cleared, start time set to 1 and end time to 1572864,
        // overwriting what was read above; sync schedules and sync periods keep their read values.
        if (result.isSimpleSync()) {
            result.parsePeakDays("");
            result.parsePeakStartTime(1);
            result.parsePeakEndTime(HOURS_PER_DAY_24 << NUMBER_BITS_IN_2_BYTES);
        }

        String displayName = readString(DISPLAY_NAME, container, index);
        // An empty display name falls back to the user name, so user "user1" with no display name
        // gets "user1"; if both are empty the display name stays empty.
        result.setDisplayName(StringUtils.isEmpty(displayName) ? result.getUser() : displayName);

        result.setPayloadId(readString(PAYLOAD_ID, container, index));
        result.setPayloadIdsFromSource(this);

        // Runs last so both hashes use the id already set on result.
        calculateAndStoreHash(SECTION_EAS, container, index, result);
        return result;
    }

    /**
     * Tries the given container first and the device container only when that value is empty; if
     * both are missing the result is the empty string from readString.
     */
    private String getStringFromContainerOrDevice(StorageKey key, Container container, int index) {
        String value = readString(key, container, index);
        if (StringUtils.isEmpty(value)) {
            value = readString(key, Container.forDevice(), index);
        }
        return  value;
    }


    /**
     * The stored hash comes from the key named after the account id, read at index -1; the
     * calculated hash covers the section named by the prefix plus container id, filtered to this
     * index's keys.
     */
    public void calculateAndStoreHash(String sectionNamePrefix, Container container, int index,
                                       BaseExchangeAccount result) {
        final String exchangeId = result.getId();
        result.setStoredPolicyHash(readString(StorageKey.forSectionAndKey(sectionNamePrefix, exchangeId), container, -1));
        result.setCalculatedPolicyHash(calculatePolicyHash(
                StorageKey.forSection(sectionNamePrefix).withSuffix(container.getId()).toKeyString(), index, exchangeId));
    }

    public int getCount(Container container) {
        return (int) storage.getValue(KEY_ACCOUNT_COUNT.withSuffix(container.getId())).getInteger().or(0);
    }

    /**
     * Reads every account of the container through get, which also recomputes its hashes, and
     * rewrites the user fields at each index whose id matches, so duplicate ids are all updated.
     */
    public void updateUserParameters(BaseExchangeAccount account) throws ExchangeStorageException {
        Container container = account.getContainer();
        int count = getCount(container);
        for (int i = 0; i < count; i++) {
            BaseExchangeAccount existingAccount = get(container, i);
            if (existingAccount.getId().equals(account.getId())) {
                updateUserParameters(i, account);
            }
        }
    }

    /**
     * All three readers build the key the same way, container id as suffix and then index; missing
     * values give "", 0 and false respectively.
     */
    protected String readString(StorageKey key, Container container, int index) {
        return storage.getValue(key.withSuffix(container.getId()).at(index)).getString().or("");
    }

    protected int readInt(StorageKey key, Container container, int index) {
        return (int) storage.getValue(key.withSuffix(container.getId()).at(index)).getInteger().or(0);
    }

    protected boolean readBool(StorageKey key, Container container, int index) {
        return storage.getValue(key.withSuffix(container.getId()).at(index)).getBoolean().or(false);
    }

    /**
     * Cleans previous config
     */
    protected void cleanSections(String... sectionNamePrefixes) {
        // Deletes each named section whole; with no arguments nothing is deleted.
        for (String sectionNamePrefix : sectionNamePrefixes) {
        storage.deleteSection(sectionNamePrefix);
    }
    }

    /**
     * With index -1, every key in the section is hashed. Otherwise only keys whose trailing number
     * is the index are hashed, excluding policy hash keys and the key equal to the account id.
     */
    private String calculatePolicyHash(String sectionPrefixName, int index, String exchangeId) {
        // Copies the selected keys into a fresh section and returns its getSha1 result. For index
        // 2 a key ending in "server2" is kept because the digit follows a non-digit, while
        // "server12" is not; keys starting with "policy_hash" and the key equal to the account id,
        // the name calculateAndStoreHash reads the stored hash from, are left out.
        SettingsStorageSection accountSection = storage.getSection(sectionPrefixName);
        SettingsStorageSection hashSection = new SettingsStorageSection(sectionPrefixName);
        String indexAsString = String.valueOf(index);

        for (String key : accountSection.keySet()) {
            if (index == -1
                    || (key.matches(".*\\D" + indexAsString)
                    && !key.startsWith(BaseExchangeConfigurationReader.POLICY_HASH_SUBKEY)
                    && !key.equals(exchangeId))) {
                hashSection.put(key, accountSection.get(key));
            }
        }

        return hashSection.getSha1();
    }

    /**
     * Writes only user, password and email address at the given index in the account's container;
     * every other stored field stays as it is.
     */
    private void updateUserParameters(int index, BaseExchangeAccount account) {
        storage.setValue(USER.withSuffix(account.getContainer().getId()).at(index), StorageValue.fromString(account.getUser()));
        storage.setValue(PASSWORD.withSuffix(account.getContainer().getId()).at(index), StorageValue.fromString(account.getPassword()));
        storage.setValue(EMAIL_ADDRESS.withSuffix(account.getContainer().getId()).at(index), StorageValue.fromString(account.getEmailAddress()));
    }

    /**
     * Maps a stored schedule value: -1 becomes -2, 0 becomes -1, anything else such as 30 passes
     * through unchanged.
     */
    protected static int convertSyncSchedule(int value) {
        switch (value) {
            case -1:
                return NEGATIVE_2;
            case 0:
                return -1;
            default:
                return value;
        }
    }

}
