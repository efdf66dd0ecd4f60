/*
 * Turns stored scheduled scripts into running tasks. doApply clears the scheduler's script
 * schedules and registers a listener for each stored script not flagged for reboot. On boot
 * completion, the reboot-flagged scripts run under a reboot-loop guard instead. Both paths end in
 * processScript, which records a start time, runs the script through the executor and hands the
 * result to handleScriptResult for logging and optional reporting over the message bus.
 */
package net.quaritor.mobicontrol.script.schedule;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class TaskSchedulerProcessor extends BaseAdminReportingFeatureProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskSchedulerProcessor.class);

    private final StringRetriever stringRetriever;
    private final ScriptFileExecutor scriptFileExecutor;
    private final TaskSchedulerStorage taskSchedulerStorage;
    private final Scheduler scheduler;
    private final MessageBus messageBus;
    private final DsMessageMaker dsMessageMaker;
    private final OnRebootScheduleFailureTracker onRebootScheduleFailureTracker;

    @Inject
    public TaskSchedulerProcessor(final AdminContext context,
                                  final ExecutionPipeline pipeline,
                                  final StringRetriever stringRetriever,
                                  final DsMessageMaker dsMessageMaker,
                                  final ScriptFileExecutor scriptFileExecutor,
                                  final TaskSchedulerStorage taskSchedulerStorage,
                                  final Scheduler scheduler,
                                  final MessageBus messageBus,
                                  final OnRebootScheduleFailureTracker onRebootScheduleFailureTracker,
                                  final ReportingFeatureTaskExecutor executor) {
        super(context, pipeline, executor, taskSchedulerStorage);
        this.stringRetriever = stringRetriever;
        this.scriptFileExecutor = scriptFileExecutor;
        this.taskSchedulerStorage = taskSchedulerStorage;
        this.scheduler = scheduler;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.onRebootScheduleFailureTracker = onRebootScheduleFailureTracker;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void agentStart() throws FeatureProcessorException {
        apply();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void agentWipe() throws FeatureProcessorException {
        wipe();
    }

    /**
     * Removing before adding means reapplying replaces the script schedules instead of duplicating
     * them.
     */
    @Override
    protected void doApply() throws FeatureProcessorException {
        removeSchedules();
        addSchedules();
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        taskSchedulerStorage.clearAll();
        removeSchedules();
    }

    /**
     * Reboot-flagged scripts get no time-based schedule and run only from executeOnRebootScripts.
     * Every other script gets its own listener bound to its stored entry.
     */
    private void addSchedules() {
        for (ScheduledScript scheduledScript : taskSchedulerStorage.getScheduledScripts()) {
            if (!scheduledScript.isOnRebootFlagSet()) {
                final Schedule schedule = scheduledScript.getSchedule();
                LOGGER.debug("adding schedule: {}", schedule);
                scheduler.add(schedule, new ScheduledScriptScheduleListener(scheduledScript));
            }
        }
    }

    /**
     * Removes by prefix, so every schedule whose identifier starts with SCHEDULED_SCRIPT_ goes,
     * whichever apply added it. Schedules under other identifiers stay.
     */
    private void removeSchedules() {
        scheduler.removeSchedulesStartsWith("SCHEDULED_SCRIPT_");
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.TASK_SCHEDULER;
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // Rollback not implemented
    }

    /**
     * Executes the stored scripts that are flagged to run on reboot.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"))
    public void executeOnRebootScripts() {
        LOGGER.debug("begin - executeOnRebootScripts");
        for (ScheduledScript scheduledScript : taskSchedulerStorage.getScheduledScripts()) {
            if (scheduledScript.isOnRebootFlagSet()) {
                // The failure tracker is checked per script file. A file it reports unsafe is
                // skipped with an error instead of run, and the other files still proceed.
                if (onRebootScheduleFailureTracker.isRebootSafe(scheduledScript.getScriptFileName())) {
                    // The counter is raised before the script runs and reset only after it is
                    // handed off. A run that never reaches the reset therefore leaves the count
                    // raised for the next isRebootSafe check.
                    onRebootScheduleFailureTracker.incrementCounter(scheduledScript.getScriptFileName());
                    // Preprocessing may yield no script name, in which case nothing runs but the
                    // failure state is still reset below. When a name is present, postprocessing
                    // gets the same name that was executed.
                    final Optional<String> onRebootScriptWithSupervise =
                            scriptFileExecutor.onRebootScriptPreprocessing(scheduledScript.getScriptFileName());
                    if (onRebootScriptWithSupervise.isPresent()) {
                        processScript(onRebootScriptWithSupervise.get(), scheduledScript.isReportFlag());
                        scriptFileExecutor.onRebootScriptPostprocessing(onRebootScriptWithSupervise.get());
                    }
                    onRebootScheduleFailureTracker.resetFailedDetectionState(scheduledScript.getScriptFileName());
                } else {
                    LOGGER.error("OnReboot script execution failure: reboot loop has been detected in the {} script file.",
                            scheduledScript.getScriptFileName());
                }
            }
        }
        LOGGER.debug("end - executeOnRebootScripts");
    }

    private void processScript(String scriptFileName, boolean reportFlag) {
        // The start time is taken before the executor call, so it precedes the completion time
        // taken in the result handler.
        String taskStartTime = DateTimeUtils.formatCurrentDateAndTime();
        scriptFileExecutor.executeAsyncFromScriptFolder(scriptFileName,
                scriptResult -> handleScriptResult(scriptResult, scriptFileName, taskStartTime, reportFlag));
    }

    /**
     * Picks the OK or ERROR system string, filled with the file name, start time and completion
     * time, and adds the result description on failure. The log level follows the outcome, INFO or
     * ERROR, and is used for both the local log and the report.
     */
    private void handleScriptResult(ScriptResult result, String scriptFileName, String taskStartTime, boolean reportFlag) {
        String taskCmplTime = DateTimeUtils.formatCurrentDateAndTime();
        LogLevel logLevel = LogLevel.INFO;
        String resultString;

        if (result.isSuccessful()) {
            resultString = stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_EXECUTE_OK, scriptFileName, taskStartTime, taskCmplTime);
            LOGGER.info(resultString);
        } else {
            resultString = stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_EXECUTE_ERROR, scriptFileName, taskStartTime, taskCmplTime, result.getDescription());
            logLevel = LogLevel.ERROR;
            LOGGER.error(resultString);
        }

        // Only scripts stored with the report flag send the result string over the message bus, as
        // a CUSTOM_MESSAGE event.
        if (reportFlag) {
            messageBus.sendMessageAsync(dsMessageMaker.make(resultString, McEvent.CUSTOM_MESSAGE, logLevel));
        }
    }

    /**
     * Binds one stored script to a scheduler entry. Each firing runs that script with its own
     * report flag, and removal only logs.
     */
    class ScheduledScriptScheduleListener implements ScheduleListener {
        private final ScheduledScript scheduledScript;

        ScheduledScriptScheduleListener(ScheduledScript scheduledScript) {
            this.scheduledScript = scheduledScript;
        }

        @Override
        public void onSchedule() {
            processScript(scheduledScript.getScriptFileName(), scheduledScript.isReportFlag());
        }

        @Override
        public void onRemove() {
            LOGGER.debug("Schedule for the script {} was removed", scheduledScript.getScriptFileName());
        }
    }
}
