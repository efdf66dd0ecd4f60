/*
 * Turns the preferences DataStore into a UserKnobs object through
 * AppProvidesModule.provideUserKnobs. get() resolves the store from its provider on each call, and
 * the static method checks the result for null.
 */
package net.quaritor.vpn.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.util.UserKnobs;

public final class AppProvidesModule_ProvideUserKnobsFactory implements Factory<UserKnobs> {
  private final AppProvidesModule module;

  /**
   * Held as a provider rather than a store, so the store is fetched only when get() runs, not when
   * the factory is built.
   */
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public AppProvidesModule_ProvideUserKnobsFactory(AppProvidesModule module,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    this.module = module;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public UserKnobs get() {
    return provideUserKnobs(module, dataStoreProvider.get());
  }

  public static AppProvidesModule_ProvideUserKnobsFactory create(AppProvidesModule module,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new AppProvidesModule_ProvideUserKnobsFactory(module, dataStoreProvider);
  }

  public static UserKnobs provideUserKnobs(AppProvidesModule instance,
      DataStore<Preferences> dataStore) {
    // A null UserKnobs becomes a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(instance.provideUserKnobs(dataStore));
  }
}
