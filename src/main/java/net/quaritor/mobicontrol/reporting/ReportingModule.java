package net.quaritor.mobicontrol.reporting;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.SingleCoreExecutor;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * Binds feature reporting: the service and its submitter, and the payload type maps that areas fill with
 * their payload's type id and apply command (MapBinder entries in their own modules).
 */
@AfWReady
@Id("reporting")
public class ReportingModule extends AbstractModule {
    @Override
    protected void configure() {
        MapBinder.newMapBinder(binder(), PayloadType.class, Integer.class);
        MapBinder.newMapBinder(binder(), PayloadType.class, String.class);
        bind(FeatureReportSubmitter.class).to(DefaultFeatureReportSubmitter.class).in(Singleton.class);
        bind(FeatureReportService.class).in(Singleton.class);
        // The submitter's acknowledgement timer.
        bind(ScheduledExecutorService.class).annotatedWith(SingleCoreExecutor.class)
                .toInstance(Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, "feature-reports")));
    }
}
