/*
 * Keeps the scheduler's out-of-contact schedules in step with the connection state. Message-bus
 * events drive it: startup and wipe events call the base class's apply and wipe, with doApply,
 * doWipe and doRollback supplying this class's part, while connection messages start or stop
 * schedules directly. The policy and the last connected time live in
 * OutOfContactPolicySettingsStorage, which is also passed to the base class. Every method that
 * adds or removes schedules is synchronized, so a connection message cannot interleave with an
 * apply, wipe or rollback.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts on the stored out-of-contact policy: while the agent has no connection to the server, each action's script
 * runs once the time since the last connection reaches the action's maximum (in seconds, like the server's other
 * schedules), then again every repeat period (once when it is 0); an overdue action runs at once. A connection
 * records its time and stops the schedules, a disconnection starts them.
 */
@Subscriber
public class OutOfContactPolicyProcessor extends BaseAdminReportingFeatureProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(OutOfContactPolicyProcessor.class);
    /**
     * Schedule ids are this prefix plus the action's index, for example OUT_OF_CONTACT_0 and
     * OUT_OF_CONTACT_1, so one prefix removal clears them all.
     */
    static final String SCHEDULE_ID_PREFIX = "OUT_OF_CONTACT_";
    /**
     * End date given to repeating schedules.
     */
    private static final long SCHEDULE_END_DATE = 946080000000000L;
    /**
     * An action whose deadline has already passed starts one second from now, never at a time in
     * the past.
     */
    private static final long OVERDUE_DELAY = TimeUnit.SECONDS.toMillis(1);

    private final OutOfContactPolicySettingsStorage storage;
    private final CommunicationManager communicationManager;
    private final Scheduler scheduler;
    private final ScriptFileExecutor scriptFileExecutor;
    private final TimeService timeService;
    /**
     * Starts false and changes only on connection messages. It guards the disconnected branch, so
     * a disconnect that was never preceded by a connect does nothing.
     */
    private boolean connected;

    @Inject
    public OutOfContactPolicyProcessor(final AdminContext adminContext,
                                       final ExecutionPipeline executionPipeline,
                                       final ReportingFeatureTaskExecutor taskExecutor,
                                       final OutOfContactPolicySettingsStorage storage,
                                       final CommunicationManager communicationManager,
                                       final Scheduler scheduler,
                                       final ScriptFileExecutor scriptFileExecutor,
                                       final TimeService timeService) {
        super(adminContext, executionPipeline, taskExecutor, storage);
        this.storage = storage;
        this.communicationManager = communicationManager;
        this.scheduler = scheduler;
        this.scriptFileExecutor = scriptFileExecutor;
        this.timeService = timeService;
    }

    /**
     * Runs apply once the agent has started, so schedules exist after a restart while offline.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void agentStart() throws FeatureProcessorException {
        apply();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void agentWipe() throws FeatureProcessorException {
        wipe();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public synchronized void onConnectionStateChanged(final Message message) {
        if ("connected".equals(message.getAction())) {
            connected = true;
            // The time is stored on connect as well, so after a restart without a disconnect
            // message, addSchedules counts from this connection.
            storage.updateLastConnectedTime(timeService.getCurrentTime());
            removeSchedules();
        } else if ("disconnected".equals(message.getAction()) && connected) {
            // a failed reconnect attempt sends "disconnected" again; only the end of a connection restarts the count
            connected = false;
            storage.updateLastConnectedTime(timeService.getCurrentTime());
            addSchedules();
        }
    }

    @Override
    protected synchronized void doApply() throws FeatureProcessorException {
        // Removing first means a changed policy leaves no stale ids: if it shrinks from three
        // actions to two, OUT_OF_CONTACT_2 is dropped and 0 and 1 are re-added.
        removeSchedules();
        if (!communicationManager.isConnected()) {
            addSchedules();
        }
    }

    @Override
    protected synchronized void doWipe() throws FeatureProcessorException {
        removeSchedules();
        // Schedules go before the stored policy, so none can fire for an action that no longer
        // exists.
        storage.clean();
    }

    @Override
    protected synchronized void doRollback() throws FeatureProcessorException {
        // A rollback only stops the schedules; the stored policy and time are left as they are.
        removeSchedules();
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.OUT_OF_CONTACT;
    }

    private void addSchedules() {
        final long now = timeService.getCurrentTime();
        final long lastConnected = storage.getLastConnectedTime();
        // With no recorded time, the count starts now, so each action first fires its full maximum
        // time from this call.
        final long since = lastConnected == OutOfContactPolicySettingsStorage.NO_LAST_CONNECTED_TIME_RECORDED ? now : lastConnected;
        final List<EventConfiguration> actions = storage.getPolicy().getEventConfigurations();
        for (int i = 0; i < actions.size(); i++) {
            final EventConfiguration action = actions.get(i);
            // Example: last connected at T, now T+100 s, maximum 600 s gives max(T+600000,
            // T+101000) = T+600000 ms; with now at T+700 s it gives now+1000 ms.
            final long start = Math.max(since + TimeUnit.SECONDS.toMillis(action.getMaxDisconnectedTime()), now + OVERDUE_DELAY);
            final long period = TimeUnit.SECONDS.toMillis(action.getRepeatInterval());
            final String id = SCHEDULE_ID_PREFIX + i;
            // The path is normalised once here and captured by the listener, so later policy
            // changes don't alter an existing schedule's script.
            final String script = FileUtils.makeProperUnixPath(action.getScriptFileName());
            LOGGER.debug("OutOfContact: {} runs {} at {}, every {} ms", id, script, start, period);
            // A period of 0 becomes a one-shot schedule: a window from start to start+1 with a 1
            // ms step.
            scheduler.add(period > 0 ? new IntervalSchedule(id, start, SCHEDULE_END_DATE, period, true)
                    : new IntervalSchedule(id, start, start + 1, 1, true), new ScheduleListener() {
                @Override
                public void onSchedule() {
                    // The script runs asynchronously, so the scheduler's callback returns at once.
                    scriptFileExecutor.executeAsyncFromScriptFolder(script);
                }

                @Override
                public void onRemove() {
                }
            });
        }
    }

    private void removeSchedules() {
        scheduler.removeSchedulesStartsWith(SCHEDULE_ID_PREFIX);
    }
}
