/*
 * Builds the CrashReporter from a Context and a DispatcherProvider through
 * AppProvidesModule.providesCrashReporter. get() resolves the two providers, and the static method
 * makes the module call and applies the non-null check.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.logging.CrashReporter;
import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesCrashReporterFactory implements Factory<CrashReporter> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvidesCrashReporterFactory(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatchersProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public CrashReporter get() {
    // Both providers are asked again on each call, Context first, and a new module call follows;
    // this class stores no reporter.
    return providesCrashReporter(module, contextProvider.get(), dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvidesCrashReporterFactory create(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatchersProvider) {
    return new AppProvidesModule_ProvidesCrashReporterFactory(module, contextProvider, dispatchersProvider);
  }

  public static CrashReporter providesCrashReporter(AppProvidesModule instance, Context context,
      DispatcherProvider dispatchers) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesCrashReporter(context, dispatchers));
  }
}
