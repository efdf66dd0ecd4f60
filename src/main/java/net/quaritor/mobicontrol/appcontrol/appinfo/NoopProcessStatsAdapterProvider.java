/*
 * Guice provider that builds a new no-op adapter on every get and calls init before handing it
 * out.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.Provider;

public class NoopProcessStatsAdapterProvider implements Provider<ProcessStatsAdapter> {
    @Override
    public ProcessStatsAdapter get() {
        NoopProcessStatsAdapter adapter = new NoopProcessStatsAdapter();
        adapter.init();
        return adapter;
    }
}
