/*
 * Binds the antivirus schedule processor and adds an entry to the Guice map of apply handlers,
 * keyed by the antivirus feature name. The handler is built through a provider, so the processor
 * is looked up only when the map entry is requested. Because the processor is a singleton, every
 * handler built here wraps the same instance.
 */
package net.quaritor.mobicontrol.shield;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;
import net.quaritor.mobicontrol.shield.scan.AntivirusScanScheduleProcessor;

/**
 * The antivirus scan schedule, which runs only while an antivirus licence is stored; the server's
 * {@code apply AntivirusProtection} applies (or wipes) it.
 */
@AfWReady
@Id("shield")
public class ShieldModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AntivirusScanScheduleProcessor.class);
        // A provider from getProvider may be used only once the injector exists, which is when the
        // lambda below runs.
        final Provider<AntivirusScanScheduleProcessor> processor = getProvider(AntivirusScanScheduleProcessor.class);
        // Other modules contribute to the same map. The key type, value type and annotation must
        // match exactly for entries to merge, and a duplicate key makes injector creation fail.
        MapBinder.newMapBinder(binder(), String.class, ApplyCommandHandler.class, ApplyHandlers.class)
                .addBinding(FeatureName.ANTIVIRUS_PROTECTION).toProvider(() -> new FeatureProcessorApplyCommandHandler(processor.get()));
    }
}
