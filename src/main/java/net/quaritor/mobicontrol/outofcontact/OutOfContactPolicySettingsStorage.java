/*
 * Reads and clears the out-of-contact policy kept in settings storage, plus two values in the Info
 * section: the last connected time and the resume-timer-on-reboot flag. getPolicy reads
 * AdvActionCount from the AdvSec section, then parses each numbered AdvAction entry into an
 * EventConfiguration and skips entries that fail to parse. clean uses that same parsed policy to
 * delete each referenced script file under the environment's script folder, and only then drops
 * the whole section.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutOfContactPolicySettingsStorage extends BasePayloadStorage {

    public static final String SECTION_OUT_OF_CONTACT = "AdvSec";
    public static final String KEY_NAME_ADVACTION_COUNT = "AdvActionCount";
    public static final String KEY_RESUME_OOC_TIMER_ON_REBOOT = "ResumeOocTimerOnReboot";
    public static final String KEY_NAME_ADVACTION = "AdvAction";
    public static final String KEY_LAST_CONNECTED_TIME = "LastConnectedTime";
    public static final long NO_LAST_CONNECTED_TIME_RECORDED = -1;
    private static final Logger LOGGER = LoggerFactory.getLogger(OutOfContactPolicySettingsStorage.class);
    static final StorageKey ADVACTION_COUNT_KEY =
            StorageKey.forSectionAndKey(SECTION_OUT_OF_CONTACT, KEY_NAME_ADVACTION_COUNT);
    static final StorageKey RESUME_OOC_TIMER_ON_REBOOT =
            StorageKey.forSectionAndKey("Info", KEY_RESUME_OOC_TIMER_ON_REBOOT);
    static final StorageKey LAST_CONNECTED_TIME =
            StorageKey.forSectionAndKey("Info", KEY_LAST_CONNECTED_TIME);
    private final Environment environment;

    @Inject
    public OutOfContactPolicySettingsStorage(final SettingsStorage storage, final Environment environment) {
        super(SECTION_OUT_OF_CONTACT, storage);
        this.environment = environment;
    }

    /**
     * Expects pipe-separated text whose second part is "maxDisconnTime,repeatPeriod" and whose
     * last part is the script file name. For example, "x|300,60|run.cmd" gives (300, 60,
     * "run.cmd"), while "x|300,60" takes "300,60" itself as the file name. An empty string fails
     * at eventBlobParts[1]; that error is caught and the method returns null, as it does for an
     * unparseable number.
     */
    private static EventConfiguration fromString(final String eventConfigurationString) {
        final Optional<Long> maxDisconnTime;
        final Optional<Long> repeatPeriod;
        final String scriptFileName;
        try {
            final String[] eventBlobParts = eventConfigurationString.split("\\|");
            final String members = eventBlobParts[1];
            final String[] memberParts = members.split(",");

            maxDisconnTime = ParseUtils.parseLong(memberParts[0]);
            if (!maxDisconnTime.isPresent()) {
                LOGGER.warn("Could not parse max disconnect time: {}", memberParts[0]);
                return null;
            }

            repeatPeriod = ParseUtils.parseLong(memberParts[1]);
            if (!repeatPeriod.isPresent()) {
                LOGGER.warn("Could not parse repeat period: {}", memberParts[1]);
                return null;
            }

            scriptFileName = eventBlobParts[eventBlobParts.length - 1];
        } catch (Exception e) {
            LOGGER.warn("", e);
            return null;
        }
        return new EventConfiguration(maxDisconnTime.get(), repeatPeriod.get(), scriptFileName);
    }

    private List<EventConfiguration> getEventConfigurations() {
        final List<EventConfiguration> configs = new ArrayList<>();
        // A missing count reads as 0, so no entries are parsed and the policy has no event
        // configurations.
        final Integer actionsCount = storage.getValue(ADVACTION_COUNT_KEY).getInteger().or(0);

        LOGGER.debug("OutOfContact: received {} 'advanced actions' from DS, parsing..", actionsCount);

        // Entry keys are numbered from 1, so a count of 2 reads AdvAction1 and AdvAction2. A
        // missing entry reads as "" and is then dropped as unparseable.
        for (int i = 1; i <= actionsCount; ++i) {
            final StorageKey key = StorageKey.forSectionAndKey(SECTION_OUT_OF_CONTACT, KEY_NAME_ADVACTION + i);
            final String payloadText = storage.getValue(key).getString().or("");

            LOGGER.debug("OutOfContact: processing the 'advanced action {}': {}", i, payloadText);

            final EventConfiguration eventConfiguration = fromString(payloadText);

            LOGGER.debug("OutOfContact: parsed the event configuration");

            if (eventConfiguration != null) {
                configs.add(eventConfiguration);
            }
        }
        return configs;
    }

    public OutOfContactPolicy getPolicy() {
        final OutOfContactPolicy policy = new OutOfContactPolicy();
        policy.setEventConfigurations(getEventConfigurations());
        return policy;
    }

    public long getLastConnectedTime() {
        // Returns NO_LAST_CONNECTED_TIME_RECORDED (-1) when no time has been stored yet.
        return storage.getValue(LAST_CONNECTED_TIME).getLong().or(NO_LAST_CONNECTED_TIME_RECORDED);
    }

    public boolean updateLastConnectedTime(final long lastConnectedTime) {
        return storage.setValue(LAST_CONNECTED_TIME, StorageValue.fromLong(lastConnectedTime));
    }

    public void clean() {
        // Files must be removed first because cleanupPolicyFiles re-reads the policy from this
        // section; deleting the section first would leave no script names to find.
        cleanupPolicyFiles();
        storage.deleteSection(SECTION_OUT_OF_CONTACT);
    }

    private void cleanupPolicyFiles() {
        final OutOfContactPolicy policy = getPolicy();

        for (int index = 0, eventConfigurationsSize = policy.getEventConfigurations().size(); index < eventConfigurationsSize; index++) {
            final String scriptFileName = policy.getScriptFileName(index);
            if (StringUtils.isEmpty(scriptFileName)) {
                continue;
            }
            // The name is passed through FileUtils.makeProperUnixPath and appended directly to the
            // script folder string; no separator is added here.
            final String fileName = this.environment.getScriptFolder() + FileUtils.makeProperUnixPath(scriptFileName);
            if (removePolicyFile(fileName)) {
                LOGGER.debug("OutOfContact: Deleted policy script {}", fileName);
            }
        }
    }

    private static boolean removePolicyFile(final String fileName) {
        final File file = new File(fileName);
        // A file that does not exist counts as removed. Only a failed delete of an existing file
        // returns false, and that skips the debug log.
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    public boolean shouldResetTimerOnReboot() {
        final Optional<Boolean> shouldResetTimer = storage.getValue(RESUME_OOC_TIMER_ON_REBOOT).getBoolean();
        // An absent value defaults to true, so only an explicit false stored under
        // Info/ResumeOocTimerOnReboot returns false.
        return !shouldResetTimer.isPresent() || shouldResetTimer.get();
    }

    public boolean isPolicyRevoked() {
        // A policy counts as revoked when the payload type id is anything other than -1 and the
        // AdvSec section holds exactly one entry. For example, type id 5 with a single remaining
        // key is revoked, but an empty section of size 0 is not.
        final boolean hasValidPayloadTypeAssigned = getPayloadTypeId() != -1;
        final boolean outOfContactSectionSizeEmpty = storage.getSection(SECTION_OUT_OF_CONTACT).size() == 1;
        return outOfContactSectionSizeEmpty && hasValidPayloadTypeAssigned;
    }

}
