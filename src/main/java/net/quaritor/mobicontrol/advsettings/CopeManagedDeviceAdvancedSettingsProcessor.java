/*
 * Extends the base processor for the COPE device side. After the usual logging apply, it queues a
 * second pipeline task that copies the logging, connection schedule, support-info and time-sync
 * settings to the inside agent through the profile service. The logging section travels as a bus
 * message whose destination the managed-profile processor subscribes to. The other three are
 * written as settings storage values through the profile service. The copy task is queued after
 * the base task, since super.apply submits first.
 */
package net.quaritor.mobicontrol.advsettings;

import com.google.inject.Inject;

import net.quaritor.comm.connectionschedule.ConnectionScheduleSettingsStorage;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceSettingsCopyUtil;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.timesync.TimeSyncStorage;

/**
 * Dedicated process for COPE managed device.
 */

@Subscriber
public class CopeManagedDeviceAdvancedSettingsProcessor extends AdvancedSettingsProcessor {
    /**
     * Source of the connection mode and the raw schedule entries copied to the inside agent.
     */
    private final ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage;
    private final AdvancedSettingsStorageAggregator advancedSettingsStorageAggregator;
    private final CopeManagedDeviceProfileService profileService;

    @Inject
    public CopeManagedDeviceAdvancedSettingsProcessor(AdvancedSettingsStorage settings,
                                                      ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage,
                                                      AdvancedSettingsStorageAggregator advancedSettingsStorageAggregator,
                                                      MessageBus messageBus,
                                                      ExecutionPipeline executionPipeline,
                                                      Logger logger,
                                                      CopeManagedDeviceProfileService copeService){
        super(settings, messageBus, executionPipeline, logger);
        this.connectionScheduleSettingsStorage = connectionScheduleSettingsStorage;
        this.advancedSettingsStorageAggregator = advancedSettingsStorageAggregator;
        this.profileService = copeService;
    }

    @Override
    public void apply(){
        // Queues the base logging task before the copy task, keeping the local logger setup ahead
        // of the cross-agent copy in the pipeline.
        super.apply();

        executionPipeline.submit(new SimpleTask<Void, MobiControlException>(){
            @Override
            protected void executeInternal() {
                //sending logging config from outside agent to inside agent
                sendLoggingConfigurationMessageToInsideAgent(settings.getStorageLogConfiguration());

                //sending connection schedule from outside agent to inside agent
                sendConnectionConfigurationToInsideAgent();

                //sending support information settings from outside agent to inside agent
                sendSupportInfoToInsideAgent();

                //sending time sync configuration from outside agent to inside agent
                sendTimeSyncToInsideAgent();
            }
        });
    }

    /**
     * Only entries that can be read as strings make it into the message (see the mapper). The
     * action apply_configuration is what the receiving processor checks before it stores the
     * entries.
     */
    private void sendLoggingConfigurationMessageToInsideAgent(SettingsStorageSection logSettingsSection) {
        Message message = Message.forDestinationAndAction("net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE", "apply_configuration",
                SettingsStorageSectionToMessageDataMapper.retrieveSettingStorageDataAsMessageData(logSettingsSection));

        profileService.sendMessage(message);
    }

    private void sendConnectionConfigurationToInsideAgent(){

        // The whole schedule section is deleted before the new entries are written. Example: with
        // 3 old entries and 2 new ones, old entry 3 does not linger after entries 1 and 2 are
        // rewritten.
        profileService.deleteSettingsStorageSection(ConnectionScheduleSettingsStorage.FULL_SCHEDULE_KEY.getSection());
        // The mode is sent as its string form, since the stored value is a String.
        profileService.setSettingsStorageValue(ConnectionScheduleSettingsStorage.FULL_COMM_CONN_MODE, String.valueOf(connectionScheduleSettingsStorage.getConnectionMode()));

        // Entries are numbered from 1: the counter is incremented before use, so the first
        // schedule item goes to at(1), the second to at(2). An empty schedule writes nothing after
        // the delete.
        int entry = 0;
        for (String connEntry: connectionScheduleSettingsStorage.readRawConnectionScheduleItems()) {
            entry++;
            profileService.setSettingsStorageValue(ConnectionScheduleSettingsStorage.FULL_SCHEDULE_KEY.at(entry), connEntry);
        }
    }

    private void sendSupportInfoToInsideAgent(){
        // Support info is addressed by section name plus a name-to-value map.
        CopeManagedDeviceSettingsCopyUtil.sendOutsideSettingsToInsideAgent( profileService, advancedSettingsStorageAggregator.getSupportInfoSectionName(),
                advancedSettingsStorageAggregator.getSupportInfoEntries());
    }

    private void sendTimeSyncToInsideAgent() {
        // Time sync uses a different overload: keyed entries together with the full list of
        // time-sync keys, instead of a section name.
        CopeManagedDeviceSettingsCopyUtil.sendOutsideSettingsToInsideAgent(profileService, advancedSettingsStorageAggregator.getTimeSyncEntries(), TimeSyncStorage.getAllTimeSyncStorageKeys());
    }

}
