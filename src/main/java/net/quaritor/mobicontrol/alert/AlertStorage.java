/*
 * Turns the Alert settings section into AlertRule objects and reports their sequence ids for
 * snapshots. getRules reloads the section, takes keys starting with R, looks up each rule's
 * schedule and expands its DEF definitions into AlertEvents numbered 1, 2, and so on. Each event's
 * value comes from a custom data URI given by the matching I<id> entry, or else from the injected
 * map of alert items keyed by number. The section is cached in a field that only getRules sets, so
 * the helpers and getAlertStorageEntries read what the latest getRules call loaded.
 */
package net.quaritor.mobicontrol.alert;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.alert.alertitems.AlertItem;
import net.quaritor.mobicontrol.customdata.CustomDataManager;
import net.quaritor.mobicontrol.datacollection.ScheduleStorage;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlertStorage.class);

    public static final String SECTION_ALERTS = "Alert";
    public static final String RULE_PREFIX = "R";
    public static final String EVENT_PREFIX = "I";

    private final SettingsStorage settingsStorage;
    private final ScheduleStorage scheduleStorage;
    private final CustomDataManager customDataManager;
    private final Map<Integer, AlertItem> alertItemMap;
    /**
     * Null until getRules first runs; deleteAllAlertRules does not reassign it.
     */
    private SettingsStorageSection storage;

    @Inject
    public AlertStorage(final SettingsStorage settingsStorage,
                        final ScheduleStorage scheduleStorage,
                        final CustomDataManager customDataManager,
                        final @Alerts Map<Integer, AlertItem> alertItemMap) {
        this.settingsStorage = settingsStorage;
        this.scheduleStorage = scheduleStorage;
        this.customDataManager = customDataManager;
        this.alertItemMap = alertItemMap;
    }

    /**
     * Builds the list afresh on every call; a rule whose AS value or key number is not an integer,
     * or whose schedule is not found, is logged and left out.
     */
    public List<AlertRule> getRules() {
        this.storage = settingsStorage.getSection(SECTION_ALERTS);
        final List<AlertRule> results = new ArrayList<AlertRule>();
        int key;
        final Set<String> keys = storage.keySet();
        for (String ruleKey : keys) {
            // Only R-prefixed keys are rules; I-prefixed event entries and any other keys are
            // skipped.
            if (!ruleKey.startsWith(RULE_PREFIX))
                continue;

            final KeyValueString keyString = getRuleKeyString(ruleKey);
            final String sequenceId = keyString.getString("SEQ");
            final String scheduleIndex = keyString.getString("AS");

            final Optional<Integer> asId = ParseUtils.parseInteger(scheduleIndex);
            // The rule number follows the prefix, e.g. key "R3" gives 3; it goes with the AS value
            // into the schedule lookup.
            final Optional<Integer> ruleIndex = ParseUtils.parseInteger(ruleKey.substring(1));
            final Optional<Schedule> schedule;
            if( asId.isPresent() && ruleIndex.isPresent() ) {
                // fromNullable turns a missing schedule into absent, so the rule is dropped below.
                schedule = Optional.fromNullable(scheduleStorage.get(String.valueOf(asId.get()), ruleIndex.get(), 0, SECTION_ALERTS));
            } else {
                schedule = Optional.absent();
            }

            if (schedule.isPresent()) {
                final String scriptName = getScriptName(keyString);
                final String definitions = keyString.getString("DEF");

                final KeyValueString alertDefinitions = new KeyValueString();
                // Without DEF the definitions stay empty, the loop below finds no ID1, and the
                // rule is kept with no events.
                if (definitions == null) {
                    LOGGER.error("Server send empty definitions, key[{}]", ruleKey);
                } else {
                    alertDefinitions.deserialize(definitions);
                }

                // Event slots are numbered from 1, and the counter restarts for each rule.
                key = 1;
                final AlertRule rule = new AlertRule(ruleKey, sequenceId, schedule.get(), scriptName);

                // Stops at the first number with no ID key, so with ID1, ID2 and ID4 only slots 1
                // and 2 are read; slots that fail to parse are skipped but counting goes on.
                while (alertDefinitions.getKey("ID" + key) != null) {
                    final AlertEvent alertEvent = processAlertRule(alertDefinitions, key);
                    if (alertEvent != null) {
                        rule.add(alertEvent);
                    }
                    key++;
                }
                results.add(rule);
            } else {
                LOGGER.error("Schedule is null key[{}], sequenceId[{}], scheduleIndex[{}]", ruleKey, sequenceId, scheduleIndex);
            }
        }

        return results;
    }

    /**
     * ACT holds fields separated by |, and the script name is the last one, e.g. "x|myscript"
     * gives "myscript". split drops trailing empty fields, so "x|" gives "x", and a value made
     * only of separators gives an empty array whose index error is caught and yields "".
     */
    private static String getScriptName(final KeyValueString rule) {
        final String scriptAndAction = rule.getString("ACT");
        if (scriptAndAction != null) {
            try {
                String[] parts = scriptAndAction.split("\\|");
                return parts[parts.length - 1];
            } catch (Exception e) {
                LOGGER.warn("Exception: ", e);
                return "";
            }
        }

        return "";
    }

    /**
     * Runs getRules, so only rules with a schedule appear, and adds each rule key with its
     * sequence id before returning the piped form.
     */
    public String getSnapshotValue() {
        final KeyValueString keyValueString = new KeyValueString();
        final List<AlertRule> rules = getRules();
        for (AlertRule rule : rules) {
            keyValueString.addString(rule.getRuleId(), rule.getSequenceId());
        }

        return keyValueString.asPipedString();
    }

    // helper methods
    private KeyValueString getRuleKeyString(final String ruleKey) {
        // A rule key with no string value is read as an empty string, and the result is parsed
        // into pairs such as SEQ, AS, ACT and DEF.
        final String value = storage.get(ruleKey).getString().or("");
        return new KeyValueString(value);
    }

    /**
     * Returns null when the slot cannot become an event; the id selects a custom data URI first,
     * and a numbered alert item only when no URI is set.
     */
    private AlertEvent processAlertRule(final KeyValueString alertDefinitions, final int i) {
        Assert.notNull(alertDefinitions, "alertDefinitions should not be null");
        Assert.isTrue(i >= 0, "index must be non-negative!");
        LOGGER.debug("alertDefinitions {} @idx {}", alertDefinitions, i);
        final String id = getId(alertDefinitions, i);

        if (!StringUtils.isEmpty(id)) {
            // A URI takes precedence even when the id is also a number present in the item map.
            String url = getCustomDataUrl(id);
            if (!StringUtils.isEmpty(url)) {
                // The item reads custom data from the URI each time its value is asked for, not
                // when the rule is parsed.
                return parseAlertEvent(alertDefinitions, i, new AlertItem() {
                    @Override
                    public String getAlertValue() {
                        return customDataManager.readFromUri(id, url).getValue();
                    }
                }, id);
            }

            // A non-numeric id without a URL finds no alert item.
            final Optional<Integer> alertId = ParseUtils.parseInteger(id);
            AlertItem alertItem = alertId.isPresent() ? alertItemMap.get(alertId.get()) : null;
            if (alertItem != null) {
                return parseAlertEvent(alertDefinitions, i, alertItem, id);
            }
        }

        // Reached for an empty id, a non-numeric id or an id with no registered item; the caller
        // skips this slot.
        LOGGER.error("Error reading alert data @idx:{} URL for id: {}", i, id);
        return null;
    }

    private static AlertEvent parseAlertEvent(KeyValueString alertDefinitions, int i, AlertItem alertItem, String eventId) {
        final Optional<Integer> operator = getOperator(alertDefinitions, i);
        final String compareValue = getCompareValue(alertDefinitions, i);

        // A missing or non-integer OPR<i> yields null, and the caller skips this slot.
        if (!operator.isPresent()) {
            return null;
        }
        return new AlertEvent(alertItem, operator.get(), compareValue, eventId);
    }

    /**
     * Reads EX from the I<id> entry, e.g. id "7" reads entry "I7"; an entry with no string value
     * is parsed as an empty string.
     */
    private String getCustomDataUrl(final String key) {
        String value = storage.get(EVENT_PREFIX + key).getString().or("");
        return new KeyValueString(value).getString("EX");
    }

    private static String getCompareValue(final KeyValueString alertDefinitions, final int i) {
        return alertDefinitions.getString("VAL" + i);
    }

    /**
     * Reads OPR<i>, e.g. OPR2 = "3" gives 3 for slot 2; when it is absent, the whole definition
     * string is logged and absent is returned.
     */
    private static Optional<Integer> getOperator(final KeyValueString alertDefinitions, final int i) {
        final String value = alertDefinitions.getString("OPR" + i);
        if (value == null) {
            LOGGER.error("value should not be null alertDefinitions[{}]", alertDefinitions.serialize());
            return Optional.absent();
        }
        return ParseUtils.parseInteger(value);
    }

    private static String getId(final KeyValueString alertDefinitions, final int i) {
        return alertDefinitions.getString("ID" + i);
    }

    /**
     * Removes the whole Alert section from settings; the cached storage field is reassigned only
     * by the next getRules call.
     */
    public void deleteAllAlertRules()
    {
        this.settingsStorage.deleteSection(SECTION_ALERTS);
    }

    /**
     * Returns the map of the section loaded by the latest getRules call, so getRules must have run
     * first or storage is still null.
     */
    public Map<String, String> getAlertStorageEntries()
    {
        return storage.getSectionMap();

    }
}
