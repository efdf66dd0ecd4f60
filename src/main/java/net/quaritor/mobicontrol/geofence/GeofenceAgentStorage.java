/*
 * Reads geofence agent tuning values from the "Geofencing-Agent" settings section and falls back
 * to built-in defaults when a key is absent. It also persists the last known geolocation and
 * per-fence state. Time settings are stored in seconds and returned in milliseconds, and a shared
 * MinUpdateTime key overrides both provider-specific update times. The consecutive-points value
 * lives in memory: the constructor sets the default, the post_startup bus message reloads it from
 * storage, and the setter writes storage and cache together. Per-fence keys are built with the
 * fence id as index, so each fence keeps its own cooldown position and in-fence flag.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.text.DecimalFormat;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class encapsulating retrieval and storage of geofence agent settings, min update time and last geolocation.
 */
@Subscriber
public class GeofenceAgentStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeofenceAgentStorage.class);
    private static final String SECTION_GEOFENCE_AGENT = "Geofencing-Agent";

    static final StorageKey LAST_LOCATION_KEY = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "LastGeolocation");
    /**
     * Shared override that is checked before MIN_UPDATE_TIME_GPS and MIN_UPDATE_TIME_NETWORK; when
     * it is set, both providers get the same period.
     */
    static final StorageKey MIN_UPDATE_TIME = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinUpdateTime");
    static final StorageKey MIN_UPDATE_TIME_GPS = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinUpdateTimeGps");
    static final StorageKey MIN_UPDATE_TIME_NETWORK = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinUpdateTimeNetwork");
    static final StorageKey IGNORE_EDGE_COLLISIONS_KEY = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "IgnoreEdgeCollisions");

    private static final int ACCURACY_PADDING_DEFAULT_VALUE = 2;
    private static final int ACCURACY_THRESHOLD_DEFAULT_VALUE = 75;
    static final int CONSECUTIVE_POINTS_FOR_ALERT_DEFAULT_VALUE = 1; //Default value used if not set
    private static final float MIN_DISTANCE_FOR_CONTINUOUS_GPS_UPDATES_DEFAULT_VALUE = 0f; //Using 0 to get all GPS locations
    private static final float MIN_DISTANCE_FOR_CONTINUOUS_NETWORK_UPDATES_DEFAULT_VALUE = 50; // 50 meters default network location distance for continuous updates
    private static final int MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES_DEFAULT_VALUE = 1;
    private static final int MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES_DEFAULT = 5; //5s minimal period for continuous updates with network location provider
    private static final int SIGNIFICANT_TIME_DELTA_DEFAULT = 45;
    private static final int MINIMUM_ACCURACY_IMPROVEMENT_DEFAULT_VALUE = 0;
    private static final StorageKey ACCURACY_PADDING = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "AccuracyPadding");
    private static final StorageKey SIGNIFICANT_TIME_DELTA = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "SignificantTimeDelta");
    private static final StorageKey MINIMUM_ACCURACY_IMPROVEMENT = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinimumAccuracyImprovement");
    private static final StorageKey ACCURACY_THRESHOLD = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "AccuracyThreshold");
    private static final StorageKey MIN_UPDATE_DISTANCE_GPS = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinUpdateDistanceGps");
    private static final StorageKey MIN_UPDATE_DISTANCE_NETWORK = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "MinUpdateDistanceNetwork");
    private static final StorageKey FENCE_COOLDOWN_TIME = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "FenceCooldownTime");
    private static final StorageKey CONSECUTIVE_POINTS_FOR_ALERT = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, "ConsecutivePointsForAlert");

    /**
     * Default for FenceCooldownTime, returned as is with no millisecond conversion.
     */
    private static final int FENCE_COOLDOWN_TIME_DEFAULT_VALUE = 30;
    /**
     * Multiplier that turns the second-based time settings into milliseconds.
     */
    static final long CONVERT_TO_MILLISECONDS = 1000L;

    private final SettingsStorage settingsStorage;

    /**
     * Cached ConsecutivePointsForAlert value; it holds the default of 1 until post_startup reloads
     * it or the setter changes it.
     */
    private int mConsecutivePointsForAlert;

    @Inject
    public GeofenceAgentStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
        this.mConsecutivePointsForAlert = CONSECUTIVE_POINTS_FOR_ALERT_DEFAULT_VALUE;
    }

    /**
     * Resolves in order MinUpdateTime, then MinUpdateTimeGps, then the 1 s default. With neither
     * key stored this gives 1 * 1000 = 1000 ms. The int is widened to long before the multiply, so
     * large second values don't overflow int.
     */
    long getMinTimeForGpsUpdates() {

        Integer dataFromPolicy = getMinUpdateTime().or(settingsStorage.getValue(MIN_UPDATE_TIME_GPS).getInteger()).or(MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES_DEFAULT_VALUE);

        return dataFromPolicy * CONVERT_TO_MILLISECONDS;
    }

    /**
     * Same precedence as the GPS variant, but with MinUpdateTimeNetwork and a 5 s default, giving
     * 5000 ms when nothing is stored.
     */
    long getMinTimeForNetworkUpdates() {

        Integer dataFromPolicy = getMinUpdateTime().or(settingsStorage.getValue(MIN_UPDATE_TIME_NETWORK).getInteger()).or(MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES_DEFAULT);

        return dataFromPolicy * CONVERT_TO_MILLISECONDS;
    }

    /**
     * Returned as stored, with no unit conversion; 0 when the key is absent.
     */
    float getMinDistanceForGpsUpdates() {

        Optional<Float> dataFromPolicy = settingsStorage.getValue(MIN_UPDATE_DISTANCE_GPS).getFloat();

        return dataFromPolicy.or(MIN_DISTANCE_FOR_CONTINUOUS_GPS_UPDATES_DEFAULT_VALUE);
    }

    float getMinDistanceForNetworkUpdates() {

        Optional<Float> dataFromPolicy = settingsStorage.getValue(MIN_UPDATE_DISTANCE_NETWORK).getFloat();

        return dataFromPolicy.or(MIN_DISTANCE_FOR_CONTINUOUS_NETWORK_UPDATES_DEFAULT_VALUE);
    }

    /**
     * Defaults to 75 when the key is absent.
     */
    int getAccuracyThreshold() {

        Optional<Integer> dataFromPolicy = settingsStorage.getValue(ACCURACY_THRESHOLD).getInteger();

        return dataFromPolicy.or(ACCURACY_THRESHOLD_DEFAULT_VALUE);
    }

    /**
     * Defaults to 2 when the key is absent.
     */
    int getAccuracyPadding() {

        Optional<Integer> dataFromPolicy = settingsStorage.getValue(ACCURACY_PADDING).getInteger();

        return dataFromPolicy.or(ACCURACY_PADDING_DEFAULT_VALUE);
    }

    /**
     * Stored in seconds; the 45 s default becomes 45 * 1000 = 45000 ms.
     */
    long getSignificantTimeDelta() {

        Integer dataFromPolicy = settingsStorage.getValue(SIGNIFICANT_TIME_DELTA).getInteger().or(SIGNIFICANT_TIME_DELTA_DEFAULT);

        return dataFromPolicy * CONVERT_TO_MILLISECONDS;
    }

    /**
     * Reads the MinimumAccuracyImprovement key and gives 0 when it is absent.
     */
    int getMinimumAccuracyChange() {

        Optional<Integer> dataFromPolicy = settingsStorage.getValue(MINIMUM_ACCURACY_IMPROVEMENT).getInteger();

        return dataFromPolicy.or(MINIMUM_ACCURACY_IMPROVEMENT_DEFAULT_VALUE);
    }

    /**
     * Unlike the time getters above, this one does no millisecond conversion: the stored value, or
     * 30, is returned unchanged.
     */
    int getFenceCooldownTime() {

        Optional<Integer> dataFromPolicy = settingsStorage.getValue(FENCE_COOLDOWN_TIME).getInteger();

        return dataFromPolicy.or(FENCE_COOLDOWN_TIME_DEFAULT_VALUE);
    }

    /**
     * Runs when the post_startup message arrives. A stored value replaces the constructor default;
     * otherwise the default of 1 is kept.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void loadConsecutivePointsForAlertIntoMemory() {
        //Cached in memory so it doesn't need to be loaded from storage all the time
        mConsecutivePointsForAlert = settingsStorage.getValue(CONSECUTIVE_POINTS_FOR_ALERT).getInteger().or(CONSECUTIVE_POINTS_FOR_ALERT_DEFAULT_VALUE);
    }

    /**
     * Served from memory only, so a value written to storage other than through the setter is not
     * seen until the next post_startup reload.
     */
    int getConsecutivePointsForAlert() {
        return mConsecutivePointsForAlert;
    }

    public void setConsecutivePointsForAlert(int consecutivePointsForAlert) {
        // Storage is written before the cache, so a later reload yields the same number.
        settingsStorage.setValue(CONSECUTIVE_POINTS_FOR_ALERT, StorageValue.fromInt(consecutivePointsForAlert));
        mConsecutivePointsForAlert = consecutivePointsForAlert;
    }

    void setLastPosition(final Geolocation geolocation) {
        setPosition(LAST_LOCATION_KEY, geolocation);
    }

    /**
     * Stores the int under this fence's own IsLastLocationInFence key.
     */
    void setIsLastLocationInFence(final int fenceId, final int value) {
        settingsStorage.setValue(getIsLastLocationInFenceKeyForFence(fenceId), StorageValue.fromInt(value));
    }

    void setCooldownLastPosition(final int fenceId, final Geolocation geolocation) {
        setPosition(getCooldownLastPositionKeyForFence(fenceId), geolocation);
    }

    /**
     * Assert rejects a null geolocation. The whole location is serialized into one storage value;
     * the six-decimal formatter is used only for the debug line.
     */
    private void setPosition(final StorageKey key, final Geolocation geolocation) {
        Assert.notNull(geolocation, "geolocation parameter can't be null.");

        final DecimalFormat formatter = new DecimalFormat("###.######");
        settingsStorage.setValue(key, StorageValue.fromStorageValueSerializable(geolocation));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("{} was set to {};{}", key, formatter.format(geolocation.getLatitude()), formatter.format(geolocation.getLongitude()));
        }
    }

    /**
     * Prefers the fence's cooldown position and falls back to the global last location. Guava's
     * or() takes an already evaluated argument, so the global key is read and logged even when a
     * cooldown position exists.
     */
    Optional<Geolocation> getLastPositionForFence(final int fenceId) {
        return getCooldownLastPositionForFence(fenceId).or(getPosition(LAST_LOCATION_KEY));
    }

    int getIsLastLocationInFence(final int fenceId) {
        // Returns 4 when no value is stored for this fence.
        return settingsStorage.getValue(getIsLastLocationInFenceKeyForFence(fenceId)).getInteger().or(4);
    }

    private Optional<Geolocation> getCooldownLastPositionForFence(final int fenceId) {
        return getPosition(getCooldownLastPositionKeyForFence(fenceId));
    }

    /**
     * Returns a new Geolocation built from latitude and longitude only. If reading the coordinates
     * throws NumberFormatException, the entry is deleted so the unreadable value is not read
     * again, and absent is returned.
     */
    private Optional<Geolocation> getPosition(final StorageKey key) {
        Geolocation geolocation = settingsStorage.getValue(key).getStorageValueSerializable(Geolocation.class).orNull();
        final String keyStr = key.toString();

        if (geolocation == null) {
            LOGGER.debug("{} coordinate was not found in settings storage.", keyStr);
            return Optional.absent();
        }

        try {
            double latitude = geolocation.getLatitude();
            double longitude = geolocation.getLongitude();
            LOGGER.debug("{} Coordinate was {}, {}", keyStr, latitude, longitude);
            return Optional.of(new Geolocation(latitude, longitude));
        } catch (NumberFormatException e) {
            LOGGER.warn("Couldn't parse {} location", keyStr, e);
            settingsStorage.deleteKey(key);
            return Optional.absent();
        }
    }

    void resetLastPosition() {
        settingsStorage.deleteKey(LAST_LOCATION_KEY);
        LOGGER.debug("Last Coordinate is deleted");
    }

    void deleteCooldownLastPositionForFence(final int fenceId) {
        settingsStorage.deleteKey(getCooldownLastPositionKeyForFence(fenceId));
        LOGGER.debug("cooldown last Coordinate is deleted for fence {}", fenceId);
    }

    void deleteIsLastLocationInFence(final int fenceId) {
        settingsStorage.deleteKey(getIsLastLocationInFenceKeyForFence(fenceId));
        LOGGER.debug("isLastLocationInFence is deleted for fence {}", fenceId);
    }

    /**
     * Shared override read by both min-time getters; absent when the key is unset.
     */
    private Optional<Integer> getMinUpdateTime() {
        return settingsStorage.getValue(MIN_UPDATE_TIME).getInteger();
    }

    /**
     * Indexed by fence id, so the cooldown positions of different fences don't overwrite each
     * other.
     */
    static StorageKey getCooldownLastPositionKeyForFence(final int fenceId) {
        return StorageKey.forSectionKeyIndex(SECTION_GEOFENCE_AGENT, "LastCooldownGeolocation", fenceId);
    }

    /**
     * Indexed by fence id, giving one in-fence value per fence.
     */
    static StorageKey getIsLastLocationInFenceKeyForFence(final int fenceId) {
        return StorageKey.forSectionKeyIndex(SECTION_GEOFENCE_AGENT, "IsLastLocationInFence", fenceId);
    }

    /**
     * False unless the key holds true.
     */
    boolean shouldIgnoreEdgeCollisions() {
        return settingsStorage.getValue(IGNORE_EDGE_COLLISIONS_KEY).getBoolean().or(false);
    }

}
