/*
 * Binds the services schedule storage to one settings key and one schedule id, so this schedule is
 * stored under its own entry in the injected settings storage.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class AntivirusScheduleStorage extends ServicesScheduleStorage {

    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey("SotiServices", "AvSsSchedule"); // $NON-NLS-1$
    /**
     * Built from this class's canonical name plus a suffix.
     */
    static final String SCHEDULE_ID = AntivirusScheduleStorage.class.getCanonicalName() + ".schedule"; // $NON-NLS-1$

    @Inject
    public AntivirusScheduleStorage(final SettingsStorage storage) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, storage);
    }
}
