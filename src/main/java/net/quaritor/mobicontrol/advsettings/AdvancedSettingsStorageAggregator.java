/*
 * Bundles several settings stores behind one injectable object, so one caller can reach the
 * advanced, connection schedule, support-info and time-sync settings together. Two stores are
 * handed out whole. Support info and time sync are exposed only as their entries, fetched from the
 * underlying store on each call.
 */
package net.quaritor.mobicontrol.advsettings;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.connectionschedule.ConnectionScheduleSettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.supportinfo.SupportInfoSettingsStorage;
import net.quaritor.mobicontrol.timesync.TimeSyncStorage;

public class AdvancedSettingsStorageAggregator {

    private final  AdvancedSettingsStorage advancedSettingsStorage;
    private final  ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage;
    private final  SupportInfoSettingsStorage supportInfoSettingsStorage;
    private final TimeSyncStorage timeSyncStorage;

    @Inject
    public AdvancedSettingsStorageAggregator(AdvancedSettingsStorage advancedSettingsStorage,
                                             ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage,
                                             SupportInfoSettingsStorage supportInfoSettingsStorage,
                                             TimeSyncStorage timeSyncStorage) {
        this.advancedSettingsStorage = advancedSettingsStorage;
        this.connectionScheduleSettingsStorage = connectionScheduleSettingsStorage;
        this.supportInfoSettingsStorage = supportInfoSettingsStorage;
        this.timeSyncStorage = timeSyncStorage;
    }

    public AdvancedSettingsStorage getAdvancedSettingsStorage(){
        return advancedSettingsStorage;
    }

    public ConnectionScheduleSettingsStorage getConnectionScheduleSettingsStorage(){
        return connectionScheduleSettingsStorage;
    }

    /**
     * A fixed name rather than one read from the support-info store. Callers pair it with
     * getSupportInfoEntries to say which section those entries belong to.
     */
    public String getSupportInfoSectionName(){
        return "SupportInfo";
    }

    /**
     * Delegates on every call; nothing is kept in this class.
     */
    public Map<String, String> getSupportInfoEntries(){
        return supportInfoSettingsStorage.readSectionDataItems();
    }

    /**
     * Unlike the support-info entries, these are keyed by full StorageKey objects, so they carry
     * their own section and need no separate section name.
     */
    public Map<StorageKey, String> getTimeSyncEntries() {
        return timeSyncStorage.readTimeSyncItems();
    }
}
