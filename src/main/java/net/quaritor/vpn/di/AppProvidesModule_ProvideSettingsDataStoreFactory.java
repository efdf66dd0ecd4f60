/*
 * Supplies the preferences DataStore by resolving a Context and passing it to
 * AppProvidesModule.provideSettingsDataStore. get() does the lookup, and the static method does
 * the module call and the null check.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppProvidesModule_ProvideSettingsDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  public AppProvidesModule_ProvideSettingsDataStoreFactory(AppProvidesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // This class keeps no instance of its own, so each get() fetches the Context again and calls
    // the module method again.
    return provideSettingsDataStore(module, contextProvider.get());
  }

  public static AppProvidesModule_ProvideSettingsDataStoreFactory create(AppProvidesModule module,
      Provider<Context> contextProvider) {
    return new AppProvidesModule_ProvideSettingsDataStoreFactory(module, contextProvider);
  }

  public static DataStore<Preferences> provideSettingsDataStore(AppProvidesModule instance,
      Context context) {
    // A null result throws a NullPointerException here rather than reaching callers.
    return Preconditions.checkNotNullFromProvides(instance.provideSettingsDataStore(context));
  }
}
