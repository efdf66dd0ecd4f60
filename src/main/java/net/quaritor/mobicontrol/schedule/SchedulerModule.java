package net.quaritor.mobicontrol.schedule;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * Binds the {@link Scheduler} that data collection, the script schedules and the packager add their
 * schedules to.
 */
@AfWReady
@Id("scheduler")
public class SchedulerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Scheduler.class).to(AlarmScheduler.class);
    }
}
