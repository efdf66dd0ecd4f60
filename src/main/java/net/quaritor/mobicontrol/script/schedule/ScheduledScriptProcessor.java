/*
 * Keeps the scheduler in step with the scripts held by ScheduledScriptStorage, and runs those
 * scripts. On post-startup events and on the schedulescripts apply command, it calls the base
 * class's apply(). doApply first removes every schedule whose id starts with the storage's shared
 * prefix, then registers a listener for each stored script not flagged for reboot. Reboot-flagged
 * scripts run on the boot-complete event instead, guarded by a failure tracker. Every run goes
 * through processScript, whose callback logs the outcome and also sends it on the message bus when
 * the script's report flag is set.
 */
package net.quaritor.mobicontrol.script.schedule;

import com.google.common.base.Optional;

import java.util.List;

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
import net.quaritor.mobicontrol.processor.BaseAdminFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ScheduledScriptProcessor extends BaseAdminFeatureProcessor implements ApplyCommandHandler {
  public static final String APPLY_COMMAND = "schedulescripts";

  private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledScriptProcessor.class);

  private final StringRetriever stringRetriever;
  private final ScriptFileExecutor scriptFileExecutor;
  private final ScheduledScriptStorage scheduledScriptStorage;
  private final Scheduler scheduler;
  private final MessageBus messageBus;
  private final DsMessageMaker dsMessageMaker;
  private final OnRebootScheduleFailureTracker onRebootScheduleFailureTracker;

  @Inject
  public ScheduledScriptProcessor(final AdminContext adminContext,
                                  final ExecutionPipeline executionPipeline,
                                  final StringRetriever stringRetriever,
                                  final DsMessageMaker dsMessageMaker,
                                  final ScriptFileExecutor scriptFileExecutor,
                                  final ScheduledScriptStorage scheduledScriptStorage,
                                  final Scheduler scheduler,
                                  final MessageBus messageBus,
                                  final OnRebootScheduleFailureTracker onRebootScheduleFailureTracker) {
    super(adminContext, executionPipeline);
    this.stringRetriever = stringRetriever;
    this.scriptFileExecutor = scriptFileExecutor;
    this.scheduledScriptStorage = scheduledScriptStorage;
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
   * The parameters are not read, and a FeatureProcessorException from apply() is logged and
   * returned as a FAILED result instead of being thrown.
   */
  @Override
  public ScriptResult apply(final String[] parameters) throws ApplyCommandHandlerException {
    try {
      apply();
    } catch (FeatureProcessorException e) {
      LOGGER.error("apply failed", e);
      return ScriptResult.FAILED;
    }
    return ScriptResult.OK;
  }

  @Override
  protected void doApply() throws FeatureProcessorException {
    // Removing first makes the registered schedules match what storage holds now, so entries since
    // deleted from storage lose their schedules.
    removeSchedules();
    addSchedules();
  }

  @Override
  protected void doWipe() throws FeatureProcessorException {
    // Stored entries are deleted before the live schedules are removed, so storage and scheduler
    // are both emptied.
    scheduledScriptStorage.removeSchedules();
    removeSchedules();
  }

  private void addSchedules() {
    for (ScheduledScript scheduledScript : scheduledScriptStorage.getScheduledScripts()) {
      // Reboot-flagged scripts carry a null schedule from storage and run from
      // executeOnRebootScripts instead.
      if (!scheduledScript.isOnRebootFlagSet()){
        Schedule schedule = scheduledScript.getSchedule();
        LOGGER.debug("adding schedule: {}", schedule);
        // Each listener holds its own ScheduledScript, so flag changes in storage take effect only
        // after the next apply replaces the listeners.
        scheduler.add(schedule, new ScheduledScriptScheduleListener(scheduledScript));
      }
    }
  }

  private void removeSchedules() {
    // Drops every schedule whose id begins with the prefix that storage builds ids from, whatever
    // its index.
    scheduler.removeSchedulesStartsWith(ScheduledScriptStorage.SCHEDULE_ID_BASE);
  }

  @Subscribe(@To("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"))
  public void executeOnRebootScripts() {
    LOGGER.debug("begin - executeOnRebootScripts");
    List<ScheduledScript> scheduledScripts = scheduledScriptStorage.getScheduledScripts();

    for (ScheduledScript scheduledScript : scheduledScripts) {
      if (scheduledScript.isOnRebootFlagSet()) {
        // The tracker is checked per script file; when it reports the file as unsafe, the script
        // is skipped and only an error is logged.
        if (onRebootScheduleFailureTracker.isRebootSafe( scheduledScript.getScriptFileName() )) {
          // The counter is raised before any script work and reset only after processScript and
          // postprocessing have returned, so a run that never returns, such as one cut off by a
          // reboot, leaves the counter raised for the next isRebootSafe check.
          onRebootScheduleFailureTracker.incrementCounter( scheduledScript.getScriptFileName() );
          Optional<String> localScriptPath = scriptFileExecutor.onRebootScriptPreprocessing(scheduledScript.getScriptFileName());
          // Preprocessing may yield no local path; the script then does not run, but the tracker
          // state is still reset below.
          if (localScriptPath.isPresent()) {
            processScript(localScriptPath.get(), scheduledScript.isReportFlag());
            scriptFileExecutor.onRebootScriptPostprocessing(localScriptPath.get());
          }
          onRebootScheduleFailureTracker.resetFailedDetectionState( scheduledScript.getScriptFileName() );
        } else {
          LOGGER.error("OnReboot script execution failure: reboot loop has been detected in the {} script file.", scheduledScript.getScriptFileName());
        }
      }
    }

    LOGGER.debug("end - executeOnRebootScripts");
  }

  private void processScript(String scriptFileName, boolean reportFlag) {
    // The start time is taken before execution is requested, so the callback can report both ends
    // of the run.
    final String startTime = DateTimeUtils.formatCurrentDateAndTime();

    // The callback captures the file name, start time and report flag, and the result is handled
    // whenever scriptFileExecutor invokes it.
    scriptFileExecutor.executeAsyncFromScriptFolder(scriptFileName, scriptResult -> handleScriptResult(scriptResult, scriptFileName, startTime, reportFlag));
  }

  private void handleScriptResult(ScriptResult scriptResult, String scriptFileName, String startTime, boolean reportFlag){
    final String endTime = DateTimeUtils.formatCurrentDateAndTime();
    String logMessage;
    // The level stays INFO unless the result is unsuccessful; then it becomes ERROR, and the
    // message also carries the result's description.
    LogLevel level = LogLevel.INFO;
    if (scriptResult.isSuccessful()) {
      logMessage = stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_EXECUTE_OK, scriptFileName, startTime, endTime);
      LOGGER.info(logMessage);
    } else {
      logMessage = stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_EXECUTE_ERROR, scriptFileName, startTime, endTime, scriptResult.getDescription());
      level = LogLevel.ERROR;
      LOGGER.error(logMessage);
    }
    // Without the report flag, the outcome is only written to the local log.
    if (reportFlag) {
      messageBus.sendMessageAsync(dsMessageMaker.make(logMessage, McEvent.CUSTOM_MESSAGE, level));
    }
  }

  /**
   * A non-static inner class, so each scheduled run can call the enclosing processor's
   * processScript with the script's own name and report flag.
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
      // Removal only logs; nothing else is released.
      LOGGER.debug("Schedule for the script {} was removed", scheduledScript.getScriptFileName());
    }
  }

  /**
   * Rollback leaves both storage and the scheduler untouched.
   */
  @Override
  protected void doRollback() throws FeatureProcessorException {
    //NOP
  }

}
