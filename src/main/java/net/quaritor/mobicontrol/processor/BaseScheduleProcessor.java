/*
 * Base for processors that keep a single schedule, read from a storage object, registered with a
 * Scheduler, and run handleSchedule each time it fires. A post-startup message triggers apply.
 * That removes the schedule under the stored id and then re-adds it, so a repeated apply
 * re-registers instead of stacking another entry. An agent wipe message triggers wipe, which only
 * removes it. Both go through apply() and wipe(), so the work runs as admin tasks on the execution
 * pipeline. Rollback has nothing to undo.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class BaseScheduleProcessor<T extends BaseScheduleStorage> extends BaseAdminFeatureProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseScheduleProcessor.class);

    /**
     * Marker text logged at the start and end of each step, to bracket its debug output.
     */
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "End";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "Begin";
    private final Scheduler scheduler;
    /**
     * Read again on every add and remove, so the schedule used is whatever the storage holds at
     * that moment.
     */
    private final T scheduleStorage;

    protected BaseScheduleProcessor(final Scheduler scheduler,
            final T scheduleStorage,
            final AdminContext adminContext,
            final ExecutionPipeline executionPipeline) {
        super(adminContext, executionPipeline);
        this.scheduler = scheduler;
        this.scheduleStorage = scheduleStorage;
    }

    /**
     * Agent service initialization end message.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void agentStart() throws FeatureProcessorException {
        LOGGER.debug("- service initialization message");
        // Calls apply() rather than doApply(), so the work is queued on the pipeline in the admin
        // context.
        apply();
    }

    /**
     * Agent wipe message.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void agentWipe() throws FeatureProcessorException {
        wipe();
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        // Removing first clears any earlier registration under the stored schedule's id before the
        // new one is added.
        removeSchedule();
        addSchedule();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    @Override
    protected void doRollback() {
        // no compensation is required for schedule processor
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);
        removeSchedule();
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    protected T getScheduleStorage() {
        return scheduleStorage;
    }

    protected void addSchedule() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);

        // Fetched fresh, so a schedule changed in storage since the last apply is the one
        // registered.
        final Schedule schedule = scheduleStorage.getSchedule();
        LOGGER.debug("- adding schedule: {}", schedule);

        // Add the new schedule
        scheduler.add(schedule, new ScheduleListener() {
            @Override
            public void onSchedule() {
                // Each firing runs the subclass's handleSchedule.
                handleSchedule();
            }

            @Override
            public void onRemove() {
            }
        });

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    protected void removeSchedule() {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_START);

        Schedule schedule = scheduleStorage.getSchedule();
        LOGGER.debug("- removing schedule: {}", schedule);

        // Removal uses only the id of the schedule that storage returns now.
        scheduler.remove(schedule.getId());

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    /**
     * Work the subclass performs each time the registered schedule fires.
     */
    protected abstract void handleSchedule();

    @Override
    public String toString() {
        // Gives the concrete subclass's simple name, not the base class name.
        return this.getClass().getSimpleName();
    }
}
