/*
 * Resolves time zone ids and names into a java.util.TimeZone, and applies time zone and clock
 * changes through TimeSyncManager while keeping TimeSyncStorage in step. Settings arrive in a
 * config message and are stored; later calls read them back from storage to decide whether to set
 * the clock or the zone. Time zone resolution prefers a UTC offset written in brackets in the
 * display name over the id. It turns that offset into a GMT offset id after checking its format.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.common.base.Optional;
import com.google.inject.Inject;


import java.util.TimeZone;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to perform timesync operations.
 */
public class TimeSyncHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeSyncHelper.class);

    private static final int MINUTES_PER_HOUR = 60;
    private static final int HOURS_PER_DAY = 24;
    /**
     * Number of leading characters skipped to reach the signed offset, both from the bracketed
     * text (expected to start with "UTC") and from a "GMT" id.
     */
    private static final int TIMEZONE_OFFSET_INDEX = 3;
    /**
     * Maximum number of digits allowed for the hour part of an offset, and also for the minute
     * part.
     */
    private static final int HOUR_STRING_LENGTH = 2;

    private final TimeSyncManager timeSyncManager;
    private final TimeSyncStorage timeSyncStorage;

    @Inject
    TimeSyncHelper(final TimeSyncManager timeSyncManager, final TimeSyncStorage timeSyncStorage) {
        this.timeSyncManager = timeSyncManager;
        this.timeSyncStorage = timeSyncStorage;
    }

    /**
     * Throws IllegalArgumentException when neither the id nor the bracketed offset resolves. The
     * resolved zone's own id is applied and stored, not the input id, so a name such as "Eastern
     * (UTC-05:00)" stores "GMT-05:00".
     */
    public void updateTimeZone(final String timezoneId, final String timezoneName) {
        final TimeZone timeZone = findTimeZoneByIdAndName(timezoneId, timezoneName);
        final String actualTimezoneId = timeZone.getID();
        timeSyncManager.updateTimeZone(actualTimezoneId);
        // Storage is written after the manager call whatever boolean that call returns.
        timeSyncStorage.setTimeZoneId(actualTimezoneId);
    }

    void updateStorageFromMessage(final Message message) {
        // The raw key/value text sits under the "settings" extra; parsing and storing are left to
        // KeyValueString and the storage.
        final String settings = message.getExtraData()
                .getString("settings");
        final KeyValueString keyValueString = new KeyValueString(settings);
        timeSyncStorage.storeFromConfigMessage(keyValueString);
    }

    void updateTimeFromDS() {
        final long timeToSync = timeSyncStorage.getTimeToSync();
        // Zero is treated as "no time to sync", so the clock is left untouched.
        if (timeToSync != 0) {
            timeSyncManager.updateTime(timeToSync);
        }
    }

    void updateTimeZoneFromDSIfNeeded() {
        // Both storage checks must hold before the stored id and display name are applied.
        if (timeSyncStorage.checkIfNeededToUpdateTimeZone() &&
                timeSyncStorage.needToUpdateTimeZone()) {
            updateTimeZone(timeSyncStorage.getTimeZoneId(), timeSyncStorage.getTimeZoneDisplayName());
        }
    }

    ServerType getServerType() {
        return timeSyncStorage.getServerType();
    }

    void clearTimeSyncStorage() {
        timeSyncStorage.clean();
    }

    void enableTimeSyncState(final boolean enable) {
        LOGGER.debug("resetting system time sync options, new state: {}", enable);
        timeSyncManager.setTimeSyncState(enable);
    }

    private static TimeZone findTimeZoneByIdAndName(final String timezoneId, final String timezoneName) {
        LOGGER.debug("zoneId={}, zoneName={}", timezoneId, timezoneName);

        Optional<TimeZone> timeZone = TimeZoneUtils.getTimeZone(timezoneId);
        boolean isTimezoneIdValid = timeZone.isPresent();

        // if the name carries a UTC offset in brackets, it takes precedence over the id
        final int openBracketPos = timezoneName.indexOf('(');
        final int closeBracketPos = timezoneName.indexOf(')');
        final int utcCharsIndex = timezoneName.indexOf("UTC");

        // utcCharsIndex > 0 requires "UTC" somewhere after the first character, so a name that
        // starts with "UTC" stays on the id path. Example: "Eastern (UTC-05:00)" gives the bracket
        // text "UTC-05:00", which drops three characters to "-05:00" and builds "GMT-05:00";
        // "(UTC)" alone builds plain "GMT".
        if (openBracketPos >= 0 && closeBracketPos >= 0 && utcCharsIndex > 0 && timezoneName.length() > TIMEZONE_OFFSET_INDEX) {
            // Build a GMT offset id from the bracketed UTC offset.
            final String tz =
                    "GMT" + timezoneName.substring(openBracketPos + 1, closeBracketPos).substring(TIMEZONE_OFFSET_INDEX,
                            timezoneName.substring(openBracketPos + 1, closeBracketPos).length());
            // A malformed offset rejects the request even when the id alone was valid.
            if (!isZoneNameValid(tz)) {
                throw new IllegalArgumentException("Unknown timezone ID");
            }
            // TimeZone.getTimeZone returns a GMT zone rather than null for ids it does not
            // understand, so this Optional is present whenever the format check passed.
            timeZone = Optional.fromNullable(TimeZone.getTimeZone(tz));
            isTimezoneIdValid = timeZone.isPresent();
        }

        // Reached with an absent zone only when the id lookup failed and the name had no usable
        // bracketed offset.
        if (!isTimezoneIdValid) {
            throw new IllegalArgumentException("Unknown timezone ID");
        }

        return timeZone.get();
    }

    private static boolean isZoneNameValid(final String zoneName) {
        // 'GMT' is acceptable.
        if ("GMT".equals(zoneName)) {
            return true;
        }

        // checking if substring contains name, hours and minutes.
        if (zoneName.length() > 3 && "GMT".equals(zoneName.substring(0,3))) {
            final String offsetPart = zoneName.substring(TIMEZONE_OFFSET_INDEX, zoneName.length());

            // generally it has a format +/-HH:MM and length >= 5
            if (offsetPart.length() < 5 || offsetPart.indexOf(':') <= 0 || ((offsetPart.charAt(0) != '-') && (offsetPart.charAt(0) != '+'))) {
                return false;
            }

            String hours = offsetPart.substring(1, offsetPart.indexOf(':'));
            Optional<Integer> h = ParseUtils.parseInteger(hours);

            if (hours.length() > HOUR_STRING_LENGTH || !h.isPresent() || h.get() >= HOURS_PER_DAY) {
                return false;
            }

            String minutes = offsetPart.substring(offsetPart.indexOf(':') + 1, offsetPart.length());
            Optional<Integer> m = ParseUtils.parseInteger(minutes);

            return !(minutes.length() > HOUR_STRING_LENGTH || !m.isPresent() || m.get() >= MINUTES_PER_HOUR);
        }

        return false;
    }
}
