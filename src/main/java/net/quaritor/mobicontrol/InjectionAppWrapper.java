/*
 * Gives callers a Guice injector through one accessor.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Injector;

public interface InjectionAppWrapper {

    Injector getInjector();
}
