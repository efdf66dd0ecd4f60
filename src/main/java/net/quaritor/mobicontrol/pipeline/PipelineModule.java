package net.quaritor.mobicontrol.pipeline;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.FullCoreExecutor;
import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessorExceptionHandler;

/**
 * Binds the execution pipeline that feature processors submit their work to: one task thread, a scheduled
 * executor for its state monitor, and the handlers told of a task's failure.
 */
@AfWReady
@Id("pipeline")
public class PipelineModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ExecutorService.class).annotatedWith(Pipeline.class)
                .toInstance(Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "pipeline")));
        bind(ScheduledExecutorService.class).annotatedWith(FullCoreExecutor.class)
                .toInstance(Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors(),
                        runnable -> new Thread(runnable, "full-core")));
        Multibinder.newSetBinder(binder(), ExceptionHandler.class).addBinding().to(FeatureProcessorExceptionHandler.class);
        bind(TaskMonitor.class).in(Singleton.class);
        bind(ExecutionPipeline.class).in(Singleton.class);
    }
}
