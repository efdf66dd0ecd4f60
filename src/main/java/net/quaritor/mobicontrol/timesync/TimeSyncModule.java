package net.quaritor.mobicontrol.timesync;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

/**
 * Binds time sync: the processor that applies the server's time or asks its SNTP servers, and the Android
 * clock it sets.
 */
@AfWReady
@Id("timesync")
public class TimeSyncModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(TimeSyncManager.class).to(AndroidTimeSyncManager.class).in(Singleton.class);
        bind(TimeSyncProcessor.class).in(Singleton.class);
    }
}
