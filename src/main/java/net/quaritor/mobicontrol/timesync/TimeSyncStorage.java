/*
 * Keeps time-sync and time-zone settings in an injected SettingsStorage. storeFromConfigMessage
 * copies named values from a KeyValueString into fixed storage keys, the getters read them back
 * with defaults when a value is absent, and clean deletes them. Most settings sit in the Info
 * section and the sync timer sits in Device, while the TZ.* names are turned into keys with
 * StorageKey.fromString. The static key list drives readTimeSyncItems, which takes a snapshot of
 * the values present as strings.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

public class TimeSyncStorage {

    private static final String DEVICE_SECTION = "Device";
    private static final String DEVICE_KEY_SYNC_TIMER = "SyncTimer";

    private static final String DEVICE_KEY_TZ_BIAS = "TZ.Bias";
    private static final String DEVICE_KEY_TZ_STDBIAS = "TZ.StdBias";
    private static final String DEVICE_KEY_TZ_STDDATE = "TZ.StdDate";
    private static final String DEVICE_KEY_TZ_DSTBIAS = "TZ.DstBias";
    private static final String DEVICE_KEY_TZ_DSTDATE = "TZ.DstDate";
    private static final String DEVICE_KEY_TZ_STDNAME = "TZ.StdName";
    private static final String DEVICE_KEY_TZ_DSTNAME = "TZ.DstName";
    private static final String DEVICE_KEY_DST = "Dst";

    /**
     * Built once and reused by getTimeToSync and clean, while storeFromConfigMessage builds its
     * key again from the same section and name.
     */
    private static final StorageKey DEVICE_KEY_SYNC_TIMER_KEY = StorageKey.forSectionAndKey(DEVICE_SECTION,
            DEVICE_KEY_SYNC_TIMER);

    public static final String INFO_KEY_TIMESYNC_ID = "TimeSyncID";
    private static final String TIME_SYNC_KEY_SERVER_TYPE = "TimeSyncServerType";
    private static final String TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE = "DepServerTimeSyncType";
    private static final String TIME_SYNC_KEY_SNTPSERVER1 = "DefaultSNTPServer";
    private static final String TIME_SYNC_KEY_SNTPSERVER2 = "SecondarySNTPServer";
    private static final String TIME_SYNC_KEY_INTERVAL = "TimeSyncInterval";
    private static final String TIME_SYNC_KEY_ERROR_INTERVAL = "TimeSyncErrorInterval";
    private static final String TIME_SYNC_KEY_AUTO_TIMESYNC = "AutoTimeSync";

    private static final StorageKey SYNC_SERVER_TYPE_KEY = StorageKey.forSectionAndKey("Info",
            TIME_SYNC_KEY_SERVER_TYPE);
    private static final StorageKey TIME_SYNC_DS_TYPE_KEY = StorageKey.forSectionAndKey("Info",
            TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE);
    private static final StorageKey TIME_SYNC_SNTPSERVER1_KEY = StorageKey.forSectionAndKey("Info",
            TIME_SYNC_KEY_SNTPSERVER1);
    private static final StorageKey TIME_SYNC_SNTPSERVER2_KEY = StorageKey.forSectionAndKey("Info",
            TIME_SYNC_KEY_SNTPSERVER2);
    private static final StorageKey TIME_SYNC_INTERVAL_KEY = StorageKey.forSectionAndKey("Info",
            TIME_SYNC_KEY_INTERVAL);
    private static final StorageKey TIME_SYNC_ERROR_INTERVAL_KEY = StorageKey.forSectionAndKey("Info",
            TIME_SYNC_KEY_ERROR_INTERVAL);
    private static final StorageKey TIME_SYNC_KEY_AUTO_TIMESYNC_KEY = StorageKey.forSectionAndKey("Info",
            TIME_SYNC_KEY_AUTO_TIMESYNC);

    private static final String TZ_SECTION_NAME = "TZ";

    /**
     * Used twice: as the interval when none is stored, and as the multiplier applied to the
     * interval in both period getters.
     */
    private static final long DEFAULT_SYNC_INTERVAL = 60L;

    /**
     * Protected and mutable, and getAllTimeSyncStorageKeys hands out this same list, so any change
     * to it alters which keys readTimeSyncItems reads.
     */
    protected static final List<StorageKey> ALL_TIMESYNC_STORAGEKEYS = new ArrayList<StorageKey>();

    static {
        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.forSectionAndKey("Info", DEVICE_KEY_DST));
        ALL_TIMESYNC_STORAGEKEYS.add(DEVICE_KEY_SYNC_TIMER_KEY);

        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.fromString(DEVICE_KEY_TZ_BIAS));
        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.fromString(DEVICE_KEY_TZ_STDBIAS));
        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.fromString(DEVICE_KEY_TZ_STDDATE));
        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.fromString(DEVICE_KEY_TZ_DSTBIAS));
        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.fromString(DEVICE_KEY_TZ_DSTDATE));
        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.fromString(DEVICE_KEY_TZ_STDNAME));
        ALL_TIMESYNC_STORAGEKEYS.add(StorageKey.fromString(DEVICE_KEY_TZ_DSTNAME));

        ALL_TIMESYNC_STORAGEKEYS.add(SYNC_SERVER_TYPE_KEY);
        ALL_TIMESYNC_STORAGEKEYS.add(TIME_SYNC_DS_TYPE_KEY);
        ALL_TIMESYNC_STORAGEKEYS.add(TIME_SYNC_ERROR_INTERVAL_KEY);
        ALL_TIMESYNC_STORAGEKEYS.add(TIME_SYNC_INTERVAL_KEY);
        ALL_TIMESYNC_STORAGEKEYS.add(TIME_SYNC_KEY_AUTO_TIMESYNC_KEY);
        ALL_TIMESYNC_STORAGEKEYS.add(TIME_SYNC_SNTPSERVER1_KEY);
        ALL_TIMESYNC_STORAGEKEYS.add(TIME_SYNC_SNTPSERVER2_KEY);
    }

    private final SettingsStorage storage;

    @Inject
    public TimeSyncStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Each setting is looked up in the message under the same name it is stored under. Absent
     * names are skipped, so a partial message leaves the other stored values unchanged. The calls
     * are independent of each other, so their order does not affect the result.
     */
    public void storeFromConfigMessage(final KeyValueString keyValues) {
        setOrSkipThisSetting(StorageKey.forSectionAndKey(DEVICE_SECTION, DEVICE_KEY_SYNC_TIMER), DEVICE_KEY_SYNC_TIMER,
                keyValues);

        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_SERVER_TYPE), TIME_SYNC_KEY_SERVER_TYPE,
                keyValues);
        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE),
                TIME_SYNC_KEY_DEPSERVER_TIMESYNC_TYPE, keyValues);
        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_SNTPSERVER1),
                TIME_SYNC_KEY_SNTPSERVER1, keyValues);
        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_SNTPSERVER2),
                TIME_SYNC_KEY_SNTPSERVER2, keyValues);
        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_AUTO_TIMESYNC),
                TIME_SYNC_KEY_AUTO_TIMESYNC, keyValues);

        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_INTERVAL), TIME_SYNC_KEY_INTERVAL,
                keyValues);
        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", TIME_SYNC_KEY_ERROR_INTERVAL),
                TIME_SYNC_KEY_ERROR_INTERVAL, keyValues);

        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", INFO_KEY_TIMESYNC_ID), INFO_KEY_TIMESYNC_ID,
                keyValues);

        setOrSkipThisSetting(StorageKey.forSectionAndKey("Info", DEVICE_KEY_DST), DEVICE_KEY_DST, keyValues);
        setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_BIAS), DEVICE_KEY_TZ_BIAS, keyValues);
        setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_STDBIAS), DEVICE_KEY_TZ_STDBIAS, keyValues);
        setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_STDDATE), DEVICE_KEY_TZ_STDDATE, keyValues);
        setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_DSTBIAS), DEVICE_KEY_TZ_DSTBIAS, keyValues);
        setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_DSTDATE), DEVICE_KEY_TZ_DSTDATE, keyValues);
        setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_STDNAME), DEVICE_KEY_TZ_STDNAME, keyValues);
        setOrSkipThisSetting(StorageKey.fromString(DEVICE_KEY_TZ_DSTNAME), DEVICE_KEY_TZ_DSTNAME, keyValues);
    }

    private void setOrSkipThisSetting(final StorageKey storageKey, final String settingName,
            final KeyValueString keyValues) {
        // A null result means the message lacks the setting; any other text is parsed by
        // StorageValue.fromString and replaces the stored value.
        final String settingValueText = keyValues.getString(settingName);
        if (settingValueText == null) {
            return;
        }

        final StorageValue value = StorageValue.fromString(settingValueText);
        this.storage.setValue(storageKey, value);
    }

    public ServerType getServerType() {
        // With no stored integer, the int of ServerType.UNKNOWN is passed to fromInt instead.
        return ServerType.fromInt(this.storage.getValue(SYNC_SERVER_TYPE_KEY).getInteger()
                .or(ServerType.UNKNOWN.toInt()));
    }

    public long getTimeToSync() {
        // The stored value is treated as a Windows-format time; when it is absent, 0 is converted
        // instead.
        return DateTimeUtils.convertWindowsTimeToUnixTime(this.storage.getValue(DEVICE_KEY_SYNC_TIMER_KEY).getLong()
                .or(0L));
    }

    /**
     * True when AutoTimeSync is stored as false or is not stored at all; only a stored true gives
     * false.
     */
    public boolean needToUpdateTimeZone() {
        return !this.storage.getValue(TIME_SYNC_KEY_AUTO_TIMESYNC_KEY).getBoolean().or(false);
    }

    /**
     * True only for the DS (2) or SNTP (4) type. No stored value falls back to UNKNOWN (0), and an
     * unlisted number such as 1 also becomes UNKNOWN through fromInt, so both give false.
     */
    public boolean checkIfNeededToUpdateTimeZone() {
        final int timeSyncDepServerType = this.storage.getValue(TIME_SYNC_DS_TYPE_KEY).getInteger()
                .or(TimeZoneSyncType.UNKNOWN.toInt());
        final TimeZoneSyncType syncOnConfigServerType = TimeZoneSyncType.fromInt(timeSyncDepServerType);
        if (syncOnConfigServerType == TimeZoneSyncType.SYNC_TIME_ZONE_DS
                || syncOnConfigServerType == TimeZoneSyncType.SYNC_TIME_ZONE_SNTP) {
            return true;
        }

        return false;
    }

    public String getPrimarySntpServer() {
        // Null when the key has no string value; the secondary server getter behaves the same way.
        return this.storage.getValue(TIME_SYNC_SNTPSERVER1_KEY).getString().orNull();
    }

    public String getSecondarySntpServer() {
        return this.storage.getValue(TIME_SYNC_SNTPSERVER2_KEY).getString().orNull();
    }

    // The stored interval is multiplied by 60 before the seconds-to-milliseconds conversion.
    public long getSyncTimePeriod() {
        // Example: a stored 5 becomes 300 seconds before conversion, while no stored value gives
        // 60 * 60 = 3600 seconds.
        return DateTimeUtils.convertSecondsToMilliseconds(this.storage.getValue(TIME_SYNC_INTERVAL_KEY).getLong()
                .or(DEFAULT_SYNC_INTERVAL) * DEFAULT_SYNC_INTERVAL);
    }

    public long getSyncTimeOnErrorPeriod() {
        // Uses the same default and scaling by 60 as getSyncTimePeriod, applied to the error
        // interval key.
        return DateTimeUtils
                .convertSecondsToMilliseconds(this.storage.getValue(TIME_SYNC_ERROR_INTERVAL_KEY).getLong()
                        .or(DEFAULT_SYNC_INTERVAL) * DEFAULT_SYNC_INTERVAL);
    }

    public String getTimeZoneDisplayName() {
        // Reads TZ.StdName, while getTimeZoneId and setTimeZoneId both use the TZ.DstName key, so
        // the id written by the setter is the key the getter reads.
        return this.storage.getValue(StorageKey.fromString(DEVICE_KEY_TZ_STDNAME)).getString().orNull();
    }

    public String getTimeZoneId() {
        return this.storage.getValue(StorageKey.fromString(DEVICE_KEY_TZ_DSTNAME)).getString().orNull();
    }

    public void setTimeZoneId(final String timeZoneId) {
        this.storage.setValue(StorageKey.fromString(DEVICE_KEY_TZ_DSTNAME), StorageValue.fromString(timeZoneId));
    }

    public static List<StorageKey> getAllTimeSyncStorageKeys() {
        return ALL_TIMESYNC_STORAGEKEYS;
    }

    /**
     * Only keys whose value reads as a string go into the map, so an absent setting has no entry
     * rather than a null one. Each key is read twice, once to test and once to fetch.
     */
    public Map<StorageKey, String> readTimeSyncItems() {
        final Map<StorageKey, String> items = new HashMap<StorageKey, String>(ALL_TIMESYNC_STORAGEKEYS.size());
        for (final StorageKey key : ALL_TIMESYNC_STORAGEKEYS) {
            if (this.storage.getValue(key).getString().isPresent()) {
                items.put(key, this.storage.getValue(key).getString().get());
            }
        }
        return items;
    }

    /**
     * Deletes the whole TZ section, then the listed Device and Info keys; the Dst, AutoTimeSync
     * and TimeSyncID entries are not among the keys deleted here.
     */
    public void clean() {
        this.storage.deleteSection(TZ_SECTION_NAME);
        this.storage.deleteKey(DEVICE_KEY_SYNC_TIMER_KEY);
        this.storage.deleteKey(SYNC_SERVER_TYPE_KEY);
        this.storage.deleteKey(TIME_SYNC_DS_TYPE_KEY);
        this.storage.deleteKey(TIME_SYNC_ERROR_INTERVAL_KEY);
        this.storage.deleteKey(TIME_SYNC_INTERVAL_KEY);
        this.storage.deleteKey(TIME_SYNC_SNTPSERVER2_KEY);
        this.storage.deleteKey(TIME_SYNC_SNTPSERVER1_KEY);
    }
}
