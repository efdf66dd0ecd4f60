/*
 * Builds the Backend by passing an Android Context to AppProvidesModule.providesBackend, and
 * rejects a null result.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import com.wireguard.android.backend.Backend;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppProvidesModule_ProvidesBackendFactory implements Factory<Backend> {
  private final Provider<Context> contextProvider;

  public AppProvidesModule_ProvidesBackendFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Backend get() {
    // The Context is fetched from its provider on every call.
    return providesBackend(contextProvider.get());
  }

  public static AppProvidesModule_ProvidesBackendFactory create(Provider<Context> contextProvider) {
    return new AppProvidesModule_ProvidesBackendFactory(contextProvider);
  }

  public static Backend providesBackend(Context context) {
    // checkNotNullFromProvides throws when the module returns null.
    return Preconditions.checkNotNullFromProvides(AppProvidesModule.INSTANCE.providesBackend(context));
  }
}
