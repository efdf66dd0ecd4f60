package net.quaritor.mobicontrol.tnc;

import com.google.common.collect.ImmutableSet;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Terms and Conditions Storage.
 */
public class TcStorage {

    /**
     * An integer that indicates the current state of terms and conditions (TC) for this device.
     * <ul>
     * <li> 0 - doesn't have any TC configured</li>
     * <li> 2 - has TC pending</li>
     * <li> 3 - has TC accepted</li>
     * <li> 4 - has TC rejected</li>
     * </ul>
     */
    static final StorageKey TC_STATE_KEY = StorageKey.forSectionAndKey("Info", "TCFlag");

    /**
     * URL to the TC page.
     */
    static final StorageKey TC_LINK_KEY = StorageKey.forSectionAndKey("Device", "TCLink");

    /**
     * The heading text that goes with the TC page
     */
    static final StorageKey TC_HEADING_KEY = StorageKey.forSectionAndKey("Device", "TCHeading");

    /**
     * DateTime of TC acceptance/rejection.
     */
    static final StorageKey TC_DECISION_TIME_KEY = StorageKey.forSectionAndKey("Device", "TCDecisionDatetime");

    static final StorageKey TC_DECISION_TIME_KEY_LONG = StorageKey.forSectionAndKey("Device", "TCDecisionDatetimeLong");

    /**
     * This flag indicates weather TC file is already visible.
     */
    static final StorageKey TC_MAIN_VISIBLE = StorageKey.forSectionAndKey("_private", "TCMainVisible");

    /**
     * This flag will indicate agent TC state.
     */
    static final StorageKey TC_AGENT_STATE = StorageKey.forSectionAndKey("_private", "TCAgentState");

    /**
     * This flag indicates weather TC dialog is already visible.
     */
    static final StorageKey TC_VISIBLE = StorageKey.forSectionAndKey("_private", "TCVisible");

    /**
     * Keys copied by backup and restore. A new key must be added here to survive a backup, and
     * also to cleanup, which lists the keys separately.
     */
    private static final Set<StorageKey> STORAGE_KEYS = ImmutableSet.of(
            TC_STATE_KEY,
            TC_LINK_KEY,
            TC_HEADING_KEY,
            TC_DECISION_TIME_KEY,
            TC_DECISION_TIME_KEY_LONG,
            TC_MAIN_VISIBLE,
            TC_AGENT_STATE,
            TC_VISIBLE);

    /**
     * SimpleDateFormat keeps mutable state, so this per-instance formatter must not be used by
     * concurrent setDecisionTime calls.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final SettingsStorage storage;

    @Inject
    public TcStorage(SettingsStorage storage){
        // The decision time string is written in GMT, so the stored text does not depend on the
        // device time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        this.storage = storage;
    }

    /**
     * Get current TC state.
     *
     * @return current state, or <code>null</code> when the stored TCFlag is not mapped to a state.
     */
    public TcState getState() {
        // An absent key reads as NO_TC (0). A stored value with no TcState, such as 1, yields
        // null.
        return TcState.of(storage.getValue(TC_STATE_KEY).getInteger().or(TcState.NO_TC.getValue()));
    }

    /**
     * Get TC state set field boolean value.
     *
     * @return has TC state been set or not.
     */
    public boolean isTcStateNull(){
    	// Separates an absent key from an explicit 0, which getState treats the same way.
    	return storage.getValue(TC_STATE_KEY).isEmpty();
    }

    public void setMainVisible(boolean visible) {
        storage.setValue(TC_MAIN_VISIBLE, StorageValue.fromBoolean(visible));
    }

    public boolean isMainVisible() {
        return storage.getValue(TC_MAIN_VISIBLE).getBoolean().or(false);
    }

    public boolean isTcVisible() {
        return storage.getValue(TC_VISIBLE).getBoolean().or(false);
    }

    public void setTCVisible(boolean visible) {
        storage.setValue(TC_VISIBLE, StorageValue.fromBoolean(visible));
    }


    /**
     * Sets TC page URL.
     *
     * @param link TC page URL.
     */
    public void setLink(String link) {
        storage.setValue(TC_LINK_KEY, StorageValue.fromString(link));
    }

    /**
     * Get TC page URL.
     *
     * @return TC page URL.
     */
    public String getLink() {
        // Returns an empty string when unset, never null.
        return storage.getValue(TC_LINK_KEY).getString().or("");
    }

    /**
     * Sets heading text for TC page.
     *
     * @param heading heading text.
     */
    public void setHeading(String heading) {
        storage.setValue(TC_HEADING_KEY, StorageValue.fromString(heading));
    }

    /**
     * Get heading text.
     *
     * @return heading text.
     */
    public String getHeading() {
        return storage.getValue(TC_HEADING_KEY).getString().or("");
    }

    /**
     * Set TCState as given.
     *
     * @param state new state.
     */
    public void setState(TcState state) {
        // state must be non-null.
        storage.setValue(TC_STATE_KEY, StorageValue.fromInt(state.getValue()));
    }

    /**
     * Get time of TC decision -- TC acceptance or rejection.
     *
     * @return DateTime in String representation.
     */
    public String getDecisionTime() {
        // Returns null when unset, unlike getLink and getHeading.
        return storage.getValue(TC_DECISION_TIME_KEY).getString().orNull();
    }

    /**
     * Get time of TC decision -- TC acceptance or rejection in long representation.
     *
     * @return DateTime in long representation.
     */
    public long getDecisionTimeLong() {
        // Returns 0 when unset.
        return storage.getValue(TC_DECISION_TIME_KEY_LONG).getLong().or(0L);
    }

    /**
     * Update time of TC decision -- TC acceptance or rejection.
     * <p/>
     * Sets both -- String and long representation of TC DateTime.
     *
     * @param date new TCDecisionTime.
     */
    public void setDecisionTime(Date date) {
        // Both forms are written one after another, not atomically, so a reader between the two
        // writes can see them disagree.
        String dateString = dateFormat.format(date);
        storage.setValue(TC_DECISION_TIME_KEY, StorageValue.fromString(dateString));
        storage.setValue(TC_DECISION_TIME_KEY_LONG, StorageValue.fromDate(date));
    }


    /**
     * Get agent tc state
     *
     * @return AgentTcState.
     */
    public synchronized AgentTcState getAgentTcState() {
        // An absent value or one outside 0 to 6 maps to BEFORE_TC_STATUS_KNOWN. Synchronized
        // together with the setter on this instance.
        return AgentTcState.fromIntOrDefault(storage.getValue(TC_AGENT_STATE).getInteger().or(AgentTcState.BEFORE_TC_STATUS_KNOWN.getIntValue()), AgentTcState.BEFORE_TC_STATUS_KNOWN);
    }

    /**
     * Set agent tc state
     *
     * @param tcState AgentTcState.
     */
    public synchronized void setAgentTcState(AgentTcState tcState) {
        storage.setValue(TC_AGENT_STATE, StorageValue.fromInt(tcState.getIntValue()));
    }

    /**
     * Is TC pending.
     *
     * @return true, if TC is pending for acceptance.
     */
    public boolean isTcPending() {
        // A null state (unmapped TCFlag) counts as not pending.
        return TcState.PENDING_FOR_ACCEPTANCE == getState();
    }

    /**
     * Is TC accepted or not configured.
     *
     * @return true, if TC has been accepted or there is no TC.
     */
    public boolean isTcAccepted() {
        // Reads the setting twice. A null state counts as not accepted.
        return TcState.NO_TC == getState() || TcState.ACCEPTED == getState();
    }


    /**
     * Stores setting values to {@link net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage}.
     * @param backupStorage {@link net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage} object.
     */
    public void backup(ConnectionBackupStorage backupStorage) {
        // Empty values are skipped, and every value is saved in its string form whatever its
        // stored type.
        for (StorageKey key : STORAGE_KEYS) {
            final StorageValue value = storage.getValue(key);
            if (!value.isEmpty()) {
                backupStorage.put(key.getKey(), value.getString().orNull());
            }
        }
    }

    /**
     * Restores settings values from {@link net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage}.
     * @param backupStorage {@link net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage} object.
     */
    public void restore(ConnectionBackupStorage backupStorage) {
        for (StorageKey key : STORAGE_KEYS) {
            final String keyName = key.getKey();
            // Only keys present in the backup are written, so other keys keep their current
            // values. Restored values are stored as strings.
            if (backupStorage.containsKey(keyName)) {
                storage.setValue(key, StorageValue.fromString(backupStorage.getString(keyName)));
            }
        }
    }

    /**
     * Deletes every key in STORAGE_KEYS. Keep the two lists in step.
     */
    public void cleanup() {
        storage.deleteKey(TC_AGENT_STATE);
        storage.deleteKey(TC_MAIN_VISIBLE);
        storage.deleteKey(TC_LINK_KEY);
        storage.deleteKey(TC_STATE_KEY);
        storage.deleteKey(TC_HEADING_KEY);
        storage.deleteKey(TC_DECISION_TIME_KEY);
        storage.deleteKey(TC_DECISION_TIME_KEY_LONG);
        storage.deleteKey(TC_VISIBLE);
    }
}
