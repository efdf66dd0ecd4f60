/*
 * Builds the InstallStatusSender from four inputs: a Context, the comm message sender, the
 * preferences DataStore and the dispatchers. get() resolves each from its provider and hands them,
 * in that order, to the static providesInstallStatusSender. That method forwards them to the
 * module and rejects a null result. The constructor, create and both provide methods share one
 * parameter order, so any change to the inputs has to be made in all of them at once.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.comm.CommMessageSenderAndroid;
import net.quaritor.vpn.comm.InstallStatusSender;
import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesInstallStatusSenderFactory implements Factory<InstallStatusSender> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CommMessageSenderAndroid> commMessageSenderProvider;

  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvidesInstallStatusSenderFactory(AppProvidesModule module,
      Provider<Context> contextProvider,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.commMessageSenderProvider = commMessageSenderProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public InstallStatusSender get() {
    // The providers are asked left to right on each call, and none of the four values is kept
    // between calls.
    return providesInstallStatusSender(module, contextProvider.get(), commMessageSenderProvider.get(), dataStoreProvider.get(), dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvidesInstallStatusSenderFactory create(AppProvidesModule module,
      Provider<Context> contextProvider,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    return new AppProvidesModule_ProvidesInstallStatusSenderFactory(module, contextProvider, commMessageSenderProvider, dataStoreProvider, dispatchersProvider);
  }

  public static InstallStatusSender providesInstallStatusSender(AppProvidesModule instance,
      Context context, CommMessageSenderAndroid commMessageSender, DataStore<Preferences> dataStore,
      DispatcherProvider dispatchers) {
    // A null sender throws a NullPointerException rather than being returned.
    return Preconditions.checkNotNullFromProvides(instance.providesInstallStatusSender(context, commMessageSender, dataStore, dispatchers));
  }
}
