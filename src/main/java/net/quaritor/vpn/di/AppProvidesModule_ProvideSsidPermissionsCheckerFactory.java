/*
 * Builds an SsidPermissionsChecker from a Context and an AppNotificationManager, both pulled from
 * providers when get() runs. The static provideSsidPermissionsChecker can also be called with
 * ready values. It applies the same non-null check, so both paths give the caller the same
 * guarantee.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.AppNotificationManager;
import net.quaritor.vpn.network.SsidPermissionsChecker;

public final class AppProvidesModule_ProvideSsidPermissionsCheckerFactory implements Factory<SsidPermissionsChecker> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppNotificationManager> notificationManagerProvider;

  public AppProvidesModule_ProvideSsidPermissionsCheckerFactory(AppProvidesModule module,
      Provider<Context> contextProvider,
      Provider<AppNotificationManager> notificationManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public SsidPermissionsChecker get() {
    // The Context is resolved before the notification manager, because Java evaluates arguments
    // from left to right. No result is kept between calls.
    return provideSsidPermissionsChecker(module, contextProvider.get(), notificationManagerProvider.get());
  }

  public static AppProvidesModule_ProvideSsidPermissionsCheckerFactory create(
      AppProvidesModule module, Provider<Context> contextProvider,
      Provider<AppNotificationManager> notificationManagerProvider) {
    return new AppProvidesModule_ProvideSsidPermissionsCheckerFactory(module, contextProvider, notificationManagerProvider);
  }

  public static SsidPermissionsChecker provideSsidPermissionsChecker(AppProvidesModule instance,
      Context context, AppNotificationManager notificationManager) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideSsidPermissionsChecker(context, notificationManager));
  }
}
