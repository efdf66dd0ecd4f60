/*
 * Wires the APN feature for Guice. ApnStorageProvider, ApnSettingsManager and the preferred-APN
 * observer each get one Android-backed singleton, and ApnProcessor is a single instance reached
 * both directly and as the @Apn ReportingFeatureProcessor. The apply handler joins the
 * ApplyHandlers map under ApplyApnSettingsHandler.NAME, and the same name is the PayloadType.APN
 * entry.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;

/**
 * APN profiles: the processor (also the @Apn processor that "apply apn" runs) on the telephony provider.
 */
@AfWReady
@Id("apn")
public class ApnModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApnStorageProvider.class).to(AndroidApnStorageProvider.class).in(Singleton.class);
        bind(ApnSettingsManager.class).to(GenericMdmApnSettingsManager.class).in(Singleton.class);
        bind(PreferApnSettingsChangeObserver.class).to(AndroidPreferApnSettingsChangeObserver.class).in(Singleton.class);
        bind(ApnProcessor.class).in(Singleton.class);
        // A linked binding to the class, so @Apn resolves to the singleton bound just above rather
        // than to a second processor.
        bind(ReportingFeatureProcessor.class).annotatedWith(Apn.class).to(ApnProcessor.class);
        MapBinder.newMapBinder(binder(), String.class, ApplyCommandHandler.class, ApplyHandlers.class)
                .addBinding(ApplyApnSettingsHandler.NAME).to(ApplyApnSettingsHandler.class);
        // Feature reports name the payload by its apply command.
        MapBinder.newMapBinder(binder(), PayloadType.class, String.class).addBinding(PayloadType.APN).toInstance(ApplyApnSettingsHandler.NAME);
    }
}
