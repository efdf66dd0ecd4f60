/*
 * Guice module that binds Logger to the provider passed in and makes LogCleaner a singleton, so
 * one subscriber instance handles log cleanup.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * Guice module to override logger implementation in specific environment.
 */
public class LoggingModule extends AbstractModule {
    private final Provider<Logger> loggerProvider;

    public LoggingModule(final Provider<Logger> loggerProvider) {
        this.loggerProvider = loggerProvider;
    }

    @Override
    protected void configure() {
        bind(Logger.class).toProvider(loggerProvider);
        bind(LogCleaner.class).in(Singleton.class);
    }
}
