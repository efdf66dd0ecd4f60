/*
 * Decides whether the agent should connect or disconnect, based on the stored connection mode
 * (persistent, schedule or manual). In schedule mode it keeps a pair of scheduler entries that
 * send CONNECT_SILENT and DISCONNECT. The pair is rebuilt at post-startup and again on every
 * readiness check in schedule mode, and each rebuild first removes the previous entries. If the
 * schedule cannot be parsed, or one side has no upcoming time, the mode is saved as persistent, a
 * warning message is sent and an error is journaled. The two active-schedule fields are shared
 * state, accessed through synchronized methods.
 */
package net.quaritor.comm.connectionschedule;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.IntervalException;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.schedule.WindowedScheduleItem;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class ConnectionScheduleManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionScheduleManager.class);

    private final Scheduler scheduler;
    private final ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage;
    private final MessageBus messageBus;
    private final AgentManager agentManager;
    private final EventJournal eventJournal;
    private final TimeService timeService;
    private final DsMessageMaker dsMessageMaker;
    private final StringRetriever stringRetriever;
    private final SocketConnectionSettings socketConnectionSettings;

    /**
     * Absent until a reload builds the schedules, and reset to absent before each reload. The
     * connection and disconnection schedules are always set and cleared together.
     */
    private Optional<? extends Schedule> activeConnectionSchedule;
    private Optional<? extends Schedule> activeDisconnectionSchedule;

    @Inject
    public ConnectionScheduleManager(Scheduler scheduler, ConnectionScheduleSettingsStorage connectionScheduleSettingsStorage, MessageBus messageBus,
                                     AgentManager agentManager, EventJournal eventJournal, TimeService timeService, DsMessageMaker dsMessageMaker,
                                     StringRetriever stringRetriever, SocketConnectionSettings socketConnectionSettings) {
        this.scheduler = scheduler;
        this.connectionScheduleSettingsStorage = connectionScheduleSettingsStorage;
        this.messageBus = messageBus;
        this.agentManager = agentManager;
        this.eventJournal = eventJournal;
        this.timeService = timeService;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
        this.socketConnectionSettings = socketConnectionSettings;

        this.activeConnectionSchedule = Optional.absent();
        this.activeDisconnectionSchedule = Optional.absent();
    }

    /**
     * Connection needs the agent to be configured first. In schedule mode the schedule is reloaded
     * and the current time is checked against it; otherwise, or if that check fails, persistent
     * mode decides.
     */
    public boolean isReadyToConnect() {
        if (!isAgentConfigured()) {
            return false;
        }

        // Check if scheduler should activate connection mode based on schedule (Only be used if connection mode is set to Schedule)
        if ( (connectionScheduleSettingsStorage.isScheduleModeEnabled() && reloadAndValidateSchedule() && isInsideSchedule()) ) {
            return true;
        }

        // Check persistent mode
        return connectionScheduleSettingsStorage.isPersistentModeEnabled();
    }

    /**
     * Disconnection is never allowed while auto reconnect is disabled. Otherwise it is allowed
     * when schedule mode is on and the current time is outside the schedule, or when manual mode
     * is on.
     */
    public boolean isReadyToDisconnect() {
        // block disconnection in case auto reconnect is disabled
        if ( socketConnectionSettings.isAutoReconnectDisabled() ) {
            return false;
        }

        // Check if schedule mode is enabled based on schedule (Returns false when inside of schedule)
        if ( (connectionScheduleSettingsStorage.isScheduleModeEnabled() && reloadAndValidateSchedule() && !isInsideSchedule()) ) {
            return true;
        }

        // Check if Manual mode is enabled
        return isInManualMode();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized boolean reloadAndValidateSchedule() {
        try {
            // Removal comes first, so the scheduler never holds entries from an earlier reload,
            // even when schedule mode has been turned off since.
            removeSchedules();

            if (!connectionScheduleSettingsStorage.isScheduleModeEnabled()) {
                return false;
            }

            List<WindowedScheduleItem> connectionScheduleItems = connectionScheduleSettingsStorage.readConnectionScheduleItems();
            activeConnectionSchedule = Optional.fromNullable(ConnectionSchedules.connectionSchedule(connectionScheduleItems));
            activeDisconnectionSchedule = Optional.fromNullable(ConnectionSchedules.disconnectionSchedule(connectionScheduleItems));

            // Both schedules are checked against the same current time; if either has no upcoming
            // point, neither one is added.
            if (needToSchedule(activeConnectionSchedule.get(), activeDisconnectionSchedule.get())) {
                // The connection entry sends CONNECT_SILENT and the disconnection entry sends
                // DISCONNECT when they fire.
                scheduler.addAsync(activeConnectionSchedule.get(), new ConnectionScheduleListener(messageBus, ServiceCommand.CONNECT_SILENT));
                scheduler.addAsync(activeDisconnectionSchedule.get(), new ConnectionScheduleListener(messageBus, ServiceCommand.DISCONNECT));
                return true;
            }

            // Reached when the schedules were built but one of them has no future time.
            LOGGER.error("Error in reloading the schedule, switch to manual mode");
            sendMessageToDsAndSetToPersistenceMode();

        } catch (IntervalException e) {
            LOGGER.error("Error in reloading the schedule, switch to manual mode, exception {}:", e.toString());
            sendMessageToDsAndSetToPersistenceMode();
        }

        return false;
    }

    /**
     * Being inside the schedule means the next stop comes before the next start. For example, at
     * 10:00 with the next start at 12:00 and the next stop at 11:00, the current time is inside a
     * window. With the next start at 11:00 and the next stop at 12:00, it is outside.
     */
    private synchronized boolean isInsideSchedule() {
        // Make sure we have an active connection and disconnection schedule implementation
        if (!activeConnectionSchedule.isPresent() || !activeDisconnectionSchedule.isPresent()) {
            sendMessageToDsAndSetToPersistenceMode();
            return false;
        }

        long currentTime = timeService.getCurrentTime();
        long start = activeConnectionSchedule.get().getNextTime(currentTime);

        LOGGER.debug("- currentTime: {}, start: {}", currentTime, start );

        // getNextTime returns currentTime itself when no later stop exists, so stop equals
        // currentTime, and any later start then makes stop < start true.
        long stop = activeDisconnectionSchedule.get().getNextTime(currentTime);

        LOGGER.debug("- currentTime: {}, stop: {}", currentTime, stop);

        LOGGER.debug("- Is inside Schedule: {}", stop < start);

        return stop < start;
    }

    private boolean isAgentConfigured() {
        return agentManager.hasConnectionConfiguration();
    }

    private boolean isInManualMode() {
        return connectionScheduleSettingsStorage.isManualModeEnabled();
    }

    /**
     * Entries are removed from the scheduler by schedule id, and each field is cleared only after
     * its entry is removed.
     */
    private void removeSchedules() {
        if (activeConnectionSchedule.isPresent()) {
            scheduler.remove(activeConnectionSchedule.get().getId());
            activeConnectionSchedule = Optional.absent();
        }

        if (activeDisconnectionSchedule.isPresent()) {
            scheduler.remove(activeDisconnectionSchedule.get().getId());
            activeDisconnectionSchedule = Optional.absent();
        }
    }

    /**
     * The stored mode is changed before the server is told, so any readiness check that follows
     * already sees persistent mode.
     */
    private void sendMessageToDsAndSetToPersistenceMode() {
        connectionScheduleSettingsStorage.setConnectionToPersistentMode();

        // The message carries the localized system string as a warning-level device error and is
        // sent asynchronously.
        messageBus.sendMessageAsync(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.SWITCH_FROM_SCHEDULE_MODE_TO_PERSISTENT_MODE),
                McEvent.DEVICE_ERROR, LogLevel.WARN));

        eventJournal.errorEvent("Device connection mode because of error has been changed from Schedule to persistent mode!");
    }

    /**
     * Both schedules must have a point strictly after the current time for the pair to be
     * scheduled.
     */
    private boolean needToSchedule(Schedule connectionSchedule, Schedule disconnectionSchedule) {
        long currentTime = timeService.getCurrentTime();
        return connectionSchedule.hasNext(currentTime) && disconnectionSchedule.hasNext(currentTime);
    }
}
