package net.quaritor.mobicontrol.geofence;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class does the low level parsing of the Geofence policy.  This class retrieves
 * all Geofencing data from a section within the settings storage.  The parsing produces a list of GeofenceRules - each rule instance has an action
 * that needs to be performed if the rule is breached.
 */
public class GeofencePolicyStorage {
    /**
     * Every key this class reads lives in this one section, so clean() removes the whole policy in
     * a single call.
     */
    private static final String SECTION_GEOFENCE = "Geofencing";
    private static final long TEN_THOUSAND = 10000;
    private static final long MILLIS = 1000L;
    private static final StorageKey RULE_LIST_KEY =
            StorageKey.forSectionAndKey(SECTION_GEOFENCE, "CurrentAlerts");
    private static final StorageKey CURRENT_RULES =
            StorageKey.forSectionAndKey(SECTION_GEOFENCE, "CurrentRules");
    private static final StorageKey CURRENT_SCHEDULES =
            StorageKey.forSectionAndKey(SECTION_GEOFENCE, "CurrentSchedules");
    private static final StorageKey RULE_INDEXED =
            StorageKey.forSectionAndKey(SECTION_GEOFENCE, "A");
    private static final StorageKey FENCE_INDEXED = StorageKey.forSectionAndKey(SECTION_GEOFENCE, "F");
    private static final StorageKey SCHEDULE_ALERTS_INDEXED =
            StorageKey.forSectionAndKey(SECTION_GEOFENCE, "ScheduleAlerts");
    private static final StorageKey SCHEDULE_KEY_INDEXED =
            StorageKey.forSectionAndKey(SECTION_GEOFENCE, "S_Android");
    public static final String SCHEDULE_KEY_NAME = "S_Android";
    public static final String LAT_LON_FORMAT = "###.######";
    // java's time zero value is January 1, 1970, 00:00:00.000 UTC
    // Windows' filetime value is January 1, 1601, 00:00:00.000 UTC
    // 11644473600000L = time in millis between these dates.
    private static final Logger LOGGER = LoggerFactory.getLogger(GeofencePolicyStorage.class);
    private static final String EXIT_EVENT_CODE = "7";
    private static final String PIPE_DELIMITER = "|";
    private static final String RULE_SEQUENCE_ID_PREFIX = "SEQ=";
    private static final String DEFAULT_VALUE = "";
    private static final String COMMA_DELIMITER = ",";
    private final SettingsStorage settingsStorage;
    private final GeofenceAgentStorage geofenceAgentStorage;

    /**
     * Fence Policy Storage.  This class provides access to methods for
     * retrieving information about fences from the settings storage.
     *
     * @param settingsStorage	Injected settings storage.
     * @param geofenceAgentStorage	Injected geofence agent storage.
     */
    @Inject
    public GeofencePolicyStorage(SettingsStorage settingsStorage, GeofenceAgentStorage geofenceAgentStorage) {
        this.geofenceAgentStorage = geofenceAgentStorage;
        this.settingsStorage = settingsStorage;
    }

    //Calculates java's time value in millis, taking from expected Windows' filetime value which is January 1, 1601, 00:00:00.000 UTC
    private static Optional<Long> getJavaTimeInMillis(final String windowFileTime) {
        Optional<Double> parsedValue = ParseUtils.parseDouble(windowFileTime);
        if (parsedValue.isPresent()) {
            long javaTimeInMillis = parsedValue.get().longValue() / TEN_THOUSAND
                    - 11644473600000L;

            return Optional.of(javaTimeInMillis);
        }
        return Optional.absent();
    }

    /**
     * Get the list of Geofence rules for the given schedule index.
     * schedule index selects the stored list of rule-ids for a schedule.
     * @param scheduleIndex schedule index
     * @return the list of Geofence rules
     */
    public List<GeofenceRule> getGeofenceRulesForScheduleIdx(int scheduleIndex) {
        List<GeofenceRule> rules = new ArrayList<>();
        String[] ruleIds = getMatchingRuleIds(scheduleIndex);
        for (String ruleEntry : ruleIds) {
            String trimmedRuleEntry = ruleEntry.trim();
            if (StringUtils.isEmpty(trimmedRuleEntry)) { // no rule id in this location
                continue;
            }
            // The first character of each entry is dropped, and the rest must be an integer rule
            // index.
            Optional<Integer> optionalRuleId = ParseUtils.parseInteger(trimmedRuleEntry.substring(1));
            if (!optionalRuleId.isPresent()) {
                LOGGER.error("Could not parse Rule Index: {}", trimmedRuleEntry.substring(1));
                continue;
            }
            int fenceId = getGeofenceForRule(optionalRuleId.get());
            boolean isOnExitEvent = isEventOnFenceExit(optionalRuleId.get());
            Optional<String> scriptFileName = getScriptFileNameForRule(optionalRuleId.get());
            if (!scriptFileName.isPresent()) {
                continue;
            }
            rules.add(new GeofenceRule(optionalRuleId.get(), fenceId, isOnExitEvent, scriptFileName.get()));
        }
        return rules;
    }

    /**
     * If the list is not stored, splitting the empty default gives a single empty entry, which the
     * caller skips.
     */
    private String[] getMatchingRuleIds(int scheduleIndex) {
        Optional<String> ids = settingsStorage.getValue(SCHEDULE_ALERTS_INDEXED.at(scheduleIndex)).getString();
        return ids.or(DEFAULT_VALUE).split(COMMA_DELIMITER);
    }

    /**
     * Create a list of Geofence Periodic schedules to be monitored.
     * Each schedule holds a start time and an end time (Windows Filetime values)
     * and a period in seconds, separated by commas.
     *
     * @return List of Geofence Periodic Schedules - from configuration settings file
     */
    public List<GeofencePeriodicSchedule> getGeofencePeriodicSchedules() {
        List<GeofencePeriodicSchedule> periodicSchedules = new ArrayList<>();

        List<Integer> allScheduledIndices = getCurrentSchedulesIndices();
        for (Integer scheduleIndex : allScheduledIndices) {
            // Index 0 is skipped even when a schedule is stored for it.
            if (scheduleIndex == 0) { // First entry may point to global setting - CurrentSchedule.  The config file may not contain a period schedule for this index.
                continue;
            }

            String scheduleStr = settingsStorage.getValue(SCHEDULE_KEY_INDEXED.at(scheduleIndex)).getString().orNull();

            //verify if schedule parameterrs are set in config
            if (StringUtils.isBlank(scheduleStr)) {
                LOGGER.error("[GeofenceSettingStorage]schedule {} had no parameters! This schedule is being ignored", scheduleIndex);
                continue;
            }

            //grab schedule parameters
            String[] parameters = scheduleStr.split(COMMA_DELIMITER);
            if (parameters.length < 3) {
                LOGGER.error("[GeofenceSettingStorage]schedule {} had too few parameters! This schedule is being ignored", scheduleIndex);
                continue;
            }
            Optional<Long> startTime = getJavaTimeInMillis(parameters[0]); //start time coming from Windows Filetime values
            Optional<Long> endTime = getJavaTimeInMillis(parameters[1]); //end time coming from Windows Filetime values
            // The third field is in seconds and is multiplied by MILLIS below, so 60 becomes a
            // 60000 ms period.
            Optional<Long> periodInMillis = ParseUtils.parseLong(parameters[2]); //grab period coming in seconds

            if (startTime.isPresent() && endTime.isPresent() && periodInMillis.isPresent()) {
                GeofencePeriodicSchedule periodicSchedule = new GeofencePeriodicSchedule(scheduleIndex,
                        startTime.get(), endTime.get(), periodInMillis.get() * MILLIS);
                periodicSchedules.add(periodicSchedule);
            } else {
                LOGGER.error("[GeofenceSettingStorage]Could not create Geofence periodic schedule. "
                        + "startTime={} | endTime={} | period={}", parameters[0], parameters[1], parameters[2]);
            }
        }

        return periodicSchedules;
    }

    /**
     * Missing setting gives an empty list. Entries that fail to parse are logged and left out, so
     * the remaining indices keep their order.
     */
    private List<Integer> getCurrentSchedulesIndices() {
        List<Integer> result = new ArrayList<>();
        String scheduledIndices = settingsStorage.getValue(CURRENT_SCHEDULES).getString().orNull();
        if (scheduledIndices != null) {
            String[] indices = scheduledIndices.split(",");
            for (String index : indices) {
                Optional<Integer> parsedIndex = ParseUtils.parseInteger(index);
                if (parsedIndex.isPresent()) {
                    result.add(parsedIndex.get());
                } else {
                    LOGGER.error("Unable to parse Integer: {} -- this period schedule will not be enforced! ", index);
                }
            }
        }
        return result;
    }

    /**
     * Get the Geofence Id from the given rule ID - the part of the rule string between the first and second pipe.
     *
     * @param ruleId The rule ID
     * @return The Geofence ID
     */
    public int getGeofenceForRule(int ruleId) {
        Optional<String> rule = settingsStorage.getValue(RULE_INDEXED.at(ruleId)).getString();
        if (!rule.isPresent()) {
            return -1;
        }

        String geofenceIdStr = rule.get();
        int lastIndexOfPipeStart = geofenceIdStr.indexOf(PIPE_DELIMITER);
        if (lastIndexOfPipeStart == -1) {
            return -1;
        }

        int lastIndexOfPipeEnd = geofenceIdStr.indexOf(PIPE_DELIMITER, lastIndexOfPipeStart + 1);
        if (lastIndexOfPipeEnd == -1) {
            return -1;
        }

        String geofenceId = geofenceIdStr.substring(lastIndexOfPipeStart + 1, lastIndexOfPipeEnd);
        return ParseUtils.parseInteger(geofenceId).or(-1);
    }

    /**
     * Get the Fence with the given fence by reading the data for this fence from the settings storage.
     *
     * @param fenceId The Fence ID
     * @return A new Fence object for the given Fence ID
     */
    public Fence getFenceById(int fenceId) {
        Optional<String> fences = settingsStorage.getValue(FENCE_INDEXED.at(fenceId)).getString();
        if (!fences.isPresent()) {
            LOGGER.warn("no fence found for id {}", fenceId);
            return null;
        }

        String fencesStr = fences.get();
        List<Geolocation> fencePoints = new ArrayList<>();
        String[] verticesStr = fencesStr.split(COMMA_DELIMITER);
        for (int i = 0; i + 1 < verticesStr.length; i += 2) {
            Optional<Double> latitude = ParseUtils.parseDouble(verticesStr[i]);
            Optional<Double> longitude = ParseUtils.parseDouble(verticesStr[i + 1]);
            if (!latitude.isPresent() || !longitude.isPresent()) {
                LOGGER.warn("bad vertex for fence id {}", fenceId);
                continue;
            }
            fencePoints.add(new Geolocation(latitude.get(), longitude.get()));
        }
        return new Fence(fenceId, geofenceAgentStorage, fencePoints,
                                                                  geofenceAgentStorage.getLastPositionForFence(fenceId).orNull(),
                                                                  geofenceAgentStorage.shouldIgnoreEdgeCollisions());
    }

    /**
     * Get the number of Geofence rules.  The rule IDs (whose are held in a comma separated list)
     * this is a counting exercise rather than a parsing exercise...
     *
     * @return the number of Geofence rules.
     */
    public int getNumberOfGeofenceRules() {
        String geofenceRulesIdsStr = settingsStorage.getValue(RULE_LIST_KEY).getString().or(DEFAULT_VALUE);
        // This check is needed because splitting an empty string yields one element, which would
        // report one rule.
        if (geofenceRulesIdsStr.length() == 0) {
            return 0;
        }

        // Entries are counted, not validated, so "1,,2" counts as three.
        String[] geofenceRuleIds = geofenceRulesIdsStr.split(COMMA_DELIMITER);
        return geofenceRuleIds.length;
    }

    /**
     * Determine if the given rule ID should be fired on Fence Exit.  If the given rule ID doesn't exist
     * then the function returns false.
     *
     * @param ruleId The rule ID
     * @return true if the given rule ID should be fired on Fence Exit, otherwise false.
     */
    public boolean isEventOnFenceExit(int ruleId) {
        Optional<String> optionalRule = settingsStorage.getValue(RULE_INDEXED.at(ruleId)).getString();
        if (!optionalRule.isPresent()) {
            return false;
        }
        // Only the first character of the rule is compared. Any code other than EXIT_EVENT_CODE
        // means the rule fires on entry.
        return EXIT_EVENT_CODE.compareTo(optionalRule.get().substring(0, 1)) == 0;
    }

    /**
     * Get the script-file-name for the given rule ID that holds the file name of the script
     * that is associated with this rule ID.
     *
     * @param ruleId The rule ID to get the corresponding script file name script-file-name
     * @return Script file name
     */
    public Optional<String> getScriptFileNameForRule(int ruleId) {
        Optional<String> rule = settingsStorage.getValue(RULE_INDEXED.at(ruleId)).getString();
        if (!rule.isPresent()) {
            return Optional.absent();
        }

        String ruleText = rule.get();
        // The script name is everything after the last pipe. A trailing pipe yields a present but
        // empty name.
        int lastIndexOfPipe = ruleText.lastIndexOf(PIPE_DELIMITER);
        if (lastIndexOfPipe == -1 || lastIndexOfPipe >= ruleText.length()) {
            return Optional.absent();
        }
        return Optional.of(ruleText.substring(lastIndexOfPipe + 1));
    }

    /**
     * Get a KeyValueString of all the rule sequence ids.  A rule sequence id looks like this: seq_1=SEQ=46
     * The characters after the SEQ= prefix are the Rule Sequence Id.
     *
     * @return String content of all the rule sequence IDs
     */
    public KeyValueString getSnapshotSequenceIds() {
        String ruleSeqIds = settingsStorage.getValue(CURRENT_RULES).getString().or(DEFAULT_VALUE);
        if (DEFAULT_VALUE.equals(ruleSeqIds)) {
            return new KeyValueString();
        }

        // CURRENT_RULES lists key names inside the section, and each of those keys holds the
        // prefixed sequence id.
        SettingsStorageSection geofenceSection = settingsStorage.getSection(SECTION_GEOFENCE);
        String[] ruleSeqIdKeys = ruleSeqIds.split(COMMA_DELIMITER);
        KeyValueString retValue = new KeyValueString();
        for (String ruleSeqIdKey : ruleSeqIdKeys) {
            String fullSeqId = geofenceSection.get(ruleSeqIdKey).getString().or(DEFAULT_VALUE);
            // The first four characters are dropped without checking that they equal the prefix,
            // so "SEQ=46" gives "46". A value no longer than the prefix, including a missing key's
            // empty default, is passed through unchanged.
            String ruleSeqId = fullSeqId.length() <= RULE_SEQUENCE_ID_PREFIX.length()
                    ? fullSeqId : fullSeqId.substring(RULE_SEQUENCE_ID_PREFIX.length());
            retValue.addString(ruleSeqIdKey, ruleSeqId);
        }

        return retValue;
    }

    /**
     * Determine if the Geofence policy has been configured.  Currently the only criteria for this
     * is that the policy must have at least one geofence rule.
     *
     * @return true if the geofence policy is configured, otherwise false
     */
    public boolean isGeofenceConfigured() {
        return getNumberOfGeofenceRules() > 0;
    }

    /**
     * This is a convienance method that gets the Fence objects corresponding to the fence IDs
     * within the given GeofenceRules.  Rules whose fence ID does not point to a stored fence are skipped.
     *
     * @param rules List of rules to attach fences to.
     * @return The list of fences that have rules attached.
     */
    public List<Fence> getAttachedFencesFromRules(List<GeofenceRule> rules) {
        if (rules == null || rules.isEmpty()) {
            return Collections.emptyList();
        }

        // The null check below must run before put, because ConcurrentHashMap rejects null values.
        // Iteration order of the returned fences is not tied to rule order.
        Map<Integer, Fence> attachedFences = new ConcurrentHashMap<>();  // The list of fences which have attached rules
        for (GeofenceRule rule : rules) {    // We may have more than a single rule so cache each individual fence
            Fence fence = attachedFences.get(rule.getFenceId());
            if (fence == null) {
                // A fence read here is stored once and then collects every later rule that names
                // the same fence id.
                fence = getFenceById(rule.getFenceId());  // perform read only once per Fence - not once per rule.
                if (!Optional.fromNullable(fence).isPresent()) {
                    continue;                  // Skip any rule without a valid fence
                }

                attachedFences.put(rule.getFenceId(), fence);
            }

            fence.addRule(rule);
        }
        return new ArrayList<>(attachedFences.values());  // The list of fences that have attached rules
    }

    public GeofenceAgentStorage getAgentStorage() {
        return geofenceAgentStorage;
    }

    /**
     * Removes all settings for the Geofencing policy
     */
    public void clean() {
        // This also deletes keys this class never reads, as long as they are in the Geofencing
        // section.
        settingsStorage.deleteSection(SECTION_GEOFENCE);
    }
}
