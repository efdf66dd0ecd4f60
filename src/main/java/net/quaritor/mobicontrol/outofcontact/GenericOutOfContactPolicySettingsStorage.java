/*
 * Keeps the out-of-contact policy in a sectioned key-value settings store. The policy lives in
 * section "AdvSec" as a count key plus numbered action entries, each parsed into an
 * EventConfiguration; an entry that fails to parse is logged and skipped. The last connected time
 * and the reboot-timer flag sit in the "Info" section, so clean keeps them when it deletes the
 * policy's script files and then the "AdvSec" section. That order matters: script cleanup rebuilds
 * the policy from "AdvSec" to learn the file names.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores and retrieves out-of-contact settings from generic settings storage.
 * It holds actual policy definition and last connected time.
 */
public class GenericOutOfContactPolicySettingsStorage extends OutOfContactPolicySettingsStorage {

	public static final String SECTION_OUT_OF_CONTACT = "AdvSec";
    public static final String KEY_NAME_ADVACTION_COUNT = "AdvActionCount";
    public static final String KEY_NAME_ADVACTION = "AdvAction";
    public static final String KEY_RESUME_OOC_TIMER_ON_REBOOT = "ResumeOocTimerOnReboot";
	public static final String KEY_LAST_CONNECTED_TIME = "LastConnectedTime";

    /**
     * Returned by getLastConnectedTime when the store holds no value for the key.
     */
    public static final long NO_LAST_CONNECTED_TIME_RECORDED = -1;    
    
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericOutOfContactPolicySettingsStorage.class);
    static final StorageKey ADVACTION_COUNT_KEY = StorageKey.forSectionAndKey(SECTION_OUT_OF_CONTACT, KEY_NAME_ADVACTION_COUNT);
    static final StorageKey RESUME_OOC_TIMER_ON_REBOOT = StorageKey.forSectionAndKey("Info", KEY_RESUME_OOC_TIMER_ON_REBOOT);
    static final StorageKey LAST_CONNECTED_TIME = StorageKey.forSectionAndKey("Info", KEY_LAST_CONNECTED_TIME);
    private final SettingsStorage settingsStorage;
    private final Environment environment;

    @Inject
    public GenericOutOfContactPolicySettingsStorage(SettingsStorage storage, Environment environment) {
        super(storage, environment);
        this.settingsStorage = storage;
        this.environment = environment;
    }

    @Override
    public OutOfContactPolicy getPolicy() {
        final OutOfContactPolicy policy = new OutOfContactPolicy();
        policy.setEventConfigurations(getEventConfigurations());
        return policy;
    }

    private List<EventConfiguration> getEventConfigurations() {
        final List<EventConfiguration> result = new ArrayList<EventConfiguration>();
        // A missing or non-integer count reads as 0, which yields an empty list.
        final int actionsCount = settingsStorage.getValue(ADVACTION_COUNT_KEY).getInteger().or(0);
        LOGGER.debug("OutOfContact: received {} 'advanced actions' from DS, parsing..", actionsCount);
        // Action keys are numbered from 1; a count of 2 reads "AdvAction1" and "AdvAction2", and a
        // missing entry reads as "", fails to parse and is dropped.
        for (int i = 1; i <= actionsCount; i++) {
            final String actionString = settingsStorage.getValue(StorageKey.forSectionAndKey(SECTION_OUT_OF_CONTACT, KEY_NAME_ADVACTION + i)).getString().or("");
            LOGGER.debug("OutOfContact: processing the 'advanced action {}': {}", i, actionString);
            final EventConfiguration config = fromString(actionString);
            LOGGER.debug("OutOfContact: parsed the event configuration");
            // Null marks a malformed entry; skipping it keeps the other actions, so list positions
            // need not match key numbers.
            if(config != null)
                result.add(config); 
        }
        return result;
    }

    /**
     * Expects '|'-separated fields whose second field is "maxDisconnected,repeatInterval" and
     * whose last field is the script name; "x|3600,600|run.cmd" gives 3600, 600 and "run.cmd". It
     * returns null for an unparsable number, or through the catch when fields are missing, e.g. ""
     * splits into one part, so parts[1] throws.
     */
    private static EventConfiguration fromString(String actionString) {
        Optional<Long> maxDisconnectedTime;
        Optional<Long> repeatInterval;
        String scriptFilename;
        try {
            final String[] parts = actionString.split("\\|");
            final String[] timings = parts[1].split(",");
            maxDisconnectedTime = ParseUtils.parseLong(timings[0]);
            if (!maxDisconnectedTime.isPresent()) {
                LOGGER.warn("Could not parse max disconnect time: {}", timings[0]);
                return null;
            }
            repeatInterval = ParseUtils.parseLong(timings[1]);
            if (!repeatInterval.isPresent()) {
                LOGGER.warn("Could not parse repeat period: {}", timings[1]);
                return null;
            }
            scriptFilename = parts[parts.length - 1];
        } catch (Exception e) {
            LOGGER.warn("", e);
            return null;
        }
        return new EventConfiguration(maxDisconnectedTime.get(), repeatInterval.get(), scriptFilename);
    }

    @Override
    public long getLastConnectedTime() {
        // Falls back to NO_LAST_CONNECTED_TIME_RECORDED when the key is absent or does not hold a
        // long.
        return settingsStorage.getValue(LAST_CONNECTED_TIME).getLong().or(NO_LAST_CONNECTED_TIME_RECORDED);
    }

    @Override
    public boolean updateLastConnectedTime(final long lastConnectedTime) {
        // Returns the store's success flag as given.
        return settingsStorage.setValue(LAST_CONNECTED_TIME, StorageValue.fromLong(lastConnectedTime));
    }

    @Override
    public void clean() {
        // Must run before deleteSection, because it rebuilds the policy from the AdvSec entries to
        // find the script names.
        cleanupPolicyFiles();
        settingsStorage.deleteSection(SECTION_OUT_OF_CONTACT);
    }

    private void cleanupPolicyFiles() {
        OutOfContactPolicy policy = getPolicy();
        final int eventsCount = policy.getEventConfigurations().size();
        for (int i = 0; i < eventsCount; i++) {
            // Indexes run over parsed configurations only, so a malformed entry gets no script
            // deleted.
            final String scriptName = policy.getScriptFileName(i);
            if (!StringUtils.isEmpty(scriptName)) {
                // The normalized name is joined to the script folder with no separator added, so
                // the folder string must supply one.
                String localPathToScript = environment.getScriptFolder() + FileUtils.makeProperUnixPath(scriptName);
                if (removePolicyFile(localPathToScript)) {
                    LOGGER.debug("OutOfContact: Deleted policy script {}", localPathToScript);
                }
            }
        }
    }

    private static boolean removePolicyFile(final String fileName) {
        final File scriptFile = new File(fileName);
        // A file that is already absent counts as removed; otherwise the result is whatever
        // File.delete returns.
        return scriptFile.exists() ? scriptFile.delete() : true;
    }

    @Override
    public boolean shouldResetTimerOnReboot() {
        Optional<Boolean> value =  settingsStorage.getValue(RESUME_OOC_TIMER_ON_REBOOT).getBoolean();
        // An absent flag defaults to true; a stored value is returned unchanged.
        return !value.isPresent() ? true : value.get();
    }

    @Override
    public boolean isPolicyRevoked() {
        // A payload type id of -1 is read as "no out-of-contact payload".
        boolean hasOOCPayloadId = getPayloadTypeId() != -1;
        // Revoked only when AdvSec holds exactly one entry and a payload id is recorded; one entry
        // with id 5 gives true, while two entries or id -1 give false.
        return settingsStorage.getSection(SECTION_OUT_OF_CONTACT).size() == 1
                && hasOOCPayloadId;
    }
}
