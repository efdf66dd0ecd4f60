/*
 * Persists a single schedule under one StorageKey on behalf of a subclass. getSchedule reads the
 * stored string and turns it into an IntervalSchedule tagged with scheduleId, or asks the subclass
 * for a default when nothing is stored. saveSchedule writes the schedule in its serializable form
 * and clean deletes the key, so the next getSchedule falls back to the default again.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseScheduleStorage {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(BaseScheduleStorage.class);

	private final StorageKey scheduleIntervalKey;
	private final String scheduleId;
	private final SettingsStorage settingsStorage;

	protected BaseScheduleStorage(StorageKey scheduleIntervalKey,
			String scheduleId, SettingsStorage settingsStorage) {
		// Key must be non-null and id non-empty; settingsStorage itself is not checked here.
		Assert.notNull(scheduleIntervalKey,
				"scheduleIntervalKey parameter can't be null.");
		Assert.hasLength(scheduleId,
				"scheduleId parameter can't be null or empty.");

		this.scheduleIntervalKey = scheduleIntervalKey;
		this.scheduleId = scheduleId;
		this.settingsStorage = settingsStorage;
	}

	public Schedule getSchedule() {
		LOGGER.debug("- begin");

		Schedule schedule = null;
		String scheduleString = settingsStorage.getValue(scheduleIntervalKey)
				.getString().orNull();
		LOGGER.debug("- scheduleString: {}", scheduleString);

		// No stored value means the subclass default is returned; that default is not written back
		// to storage.
		if (scheduleString == null) {
			schedule = createDefaultSchedule();
		} else {
			// The stored string is parsed with the fixed scheduleId, so the id never has to be
			// part of the saved text.
			schedule = IntervalSchedule.fromSerializableString(scheduleId,
					scheduleString);
		}
		LOGGER.debug("- end - {}", schedule);
		return schedule;
	}

	public void clean() {
		settingsStorage.deleteKey(scheduleIntervalKey);
	}

	protected SettingsStorage getSettingsStorage() {
		return settingsStorage;
	}

	protected abstract Schedule createDefaultSchedule();

	public String getScheduleId() {
		return this.scheduleId;
	}

	public void saveSchedule(Schedule scheduleInterval) {
		this.settingsStorage.setValue(this.scheduleIntervalKey,
				StorageValue.fromStorageValueSerializable(scheduleInterval));
	}
}
