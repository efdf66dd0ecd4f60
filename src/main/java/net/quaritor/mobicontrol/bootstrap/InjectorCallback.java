package net.quaritor.mobicontrol.bootstrap;

import com.google.inject.Injector;

/**
 * Called once the injector is ready.
 */
@FunctionalInterface
public interface InjectorCallback {
    void onInjector(Injector injector);
}
