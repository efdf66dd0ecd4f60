/*
 * Guice wiring for geofencing. The storage, notifier, fence handler and processor are each bound
 * as singletons. The processor is exposed as the FeatureProcessor that carries the Geofence
 * annotation, and the apply-geofence handler is registered by name in the ApplyHandlers map.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;

/**
 * Geofencing: the processor that "apply geofence" runs, the fence evaluation on Android's location
 * updates and the alerts to the server (queued while offline).
 */
@AfWReady
@Id("geofence")
public class GeofenceModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(GeofenceAgentStorage.class).in(Singleton.class);
        bind(GeofenceEventNotifier.class).in(Singleton.class);
        bind(FenceHandler.class).in(Singleton.class);
        bind(GeofenceProcessor.class).in(Singleton.class);
        // Because GeofenceProcessor is a singleton, the annotated FeatureProcessor resolves to the
        // same instance as direct injections.
        bind(FeatureProcessor.class).annotatedWith(Geofence.class).to(GeofenceProcessor.class);
        MapBinder.newMapBinder(binder(), String.class, ApplyCommandHandler.class, ApplyHandlers.class)
                .addBinding(ApplyGeofenceHandler.NAME).to(ApplyGeofenceHandler.class);
    }
}
