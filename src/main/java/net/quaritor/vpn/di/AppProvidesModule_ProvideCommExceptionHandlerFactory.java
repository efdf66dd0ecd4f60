/*
 * Supplies an ExceptionHandler by calling the module's provideCommExceptionHandler, which takes no
 * arguments, so this factory needs no providers.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.quaritor.comm.ExceptionHandler;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppProvidesModule_ProvideCommExceptionHandlerFactory implements Factory<ExceptionHandler> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvideCommExceptionHandlerFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public ExceptionHandler get() {
    // Calls the module each time get runs; the factory holds no cached handler.
    return provideCommExceptionHandler(module);
  }

  public static AppProvidesModule_ProvideCommExceptionHandlerFactory create(
      AppProvidesModule module) {
    return new AppProvidesModule_ProvideCommExceptionHandlerFactory(module);
  }

  public static ExceptionHandler provideCommExceptionHandler(AppProvidesModule instance) {
    // A null from the module becomes a NullPointerException here, and is never returned.
    return Preconditions.checkNotNullFromProvides(instance.provideCommExceptionHandler());
  }
}
