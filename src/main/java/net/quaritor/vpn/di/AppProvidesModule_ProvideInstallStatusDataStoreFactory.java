/*
 * Supplies a DataStore of Preferences by passing a Context from its provider to the module's
 * provideInstallStatusDataStore. get resolves the Context and delegates to the static method,
 * which rejects a null result. The factory caches nothing, so each get runs the module method
 * again.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppProvidesModule_ProvideInstallStatusDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final AppProvidesModule module;

  // Supplies the Context, which is the only input the module method needs.
  private final Provider<Context> contextProvider;

  public AppProvidesModule_ProvideInstallStatusDataStoreFactory(AppProvidesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // A fresh module call on every get, since the factory keeps no DataStore between calls.
    return provideInstallStatusDataStore(module, contextProvider.get());
  }

  public static AppProvidesModule_ProvideInstallStatusDataStoreFactory create(
      AppProvidesModule module, Provider<Context> contextProvider) {
    return new AppProvidesModule_ProvideInstallStatusDataStoreFactory(module, contextProvider);
  }

  public static DataStore<Preferences> provideInstallStatusDataStore(AppProvidesModule instance,
      Context context) {
    // Throws NullPointerException if the module returns null, so the DataStore returned is never
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideInstallStatusDataStore(context));
  }
}
