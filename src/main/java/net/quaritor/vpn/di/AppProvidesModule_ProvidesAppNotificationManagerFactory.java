/*
 * Supplies the AppNotificationManager by fetching a Context from its provider in get(). The
 * Context goes to the static providesAppNotificationManager, which calls the module and rejects
 * null.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.AppNotificationManager;

public final class AppProvidesModule_ProvidesAppNotificationManagerFactory implements Factory<AppNotificationManager> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  public AppProvidesModule_ProvidesAppNotificationManagerFactory(AppProvidesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppNotificationManager get() {
    // The Context is looked up on every call and the module method runs each time; this class
    // caches nothing.
    return providesAppNotificationManager(module, contextProvider.get());
  }

  public static AppProvidesModule_ProvidesAppNotificationManagerFactory create(
      AppProvidesModule module, Provider<Context> contextProvider) {
    return new AppProvidesModule_ProvidesAppNotificationManagerFactory(module, contextProvider);
  }

  public static AppNotificationManager providesAppNotificationManager(AppProvidesModule instance,
      Context context) {
    // A null from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesAppNotificationManager(context));
  }
}
