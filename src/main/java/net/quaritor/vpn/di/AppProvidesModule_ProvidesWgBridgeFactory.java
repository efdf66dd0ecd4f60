/*
 * Supplies a WireGuard WgBridge built from an Android Context. get() resolves the Context from its
 * provider and passes it to the module's providesWgBridge, whose result must not be null.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import com.wireguard.android.backend.WgBridge;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppProvidesModule_ProvidesWgBridgeFactory implements Factory<WgBridge> {
  private final AppProvidesModule module;

  /**
   * Resolved only inside get(), once per call, so no Context is fetched when the factory is built.
   */
  private final Provider<Context> contextProvider;

  public AppProvidesModule_ProvidesWgBridgeFactory(AppProvidesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WgBridge get() {
    return providesWgBridge(module, contextProvider.get());
  }

  public static AppProvidesModule_ProvidesWgBridgeFactory create(AppProvidesModule module,
      Provider<Context> contextProvider) {
    return new AppProvidesModule_ProvidesWgBridgeFactory(module, contextProvider);
  }

  /**
   * Takes an already resolved Context, so a bridge can be made without a factory. Throws
   * NullPointerException when the module returns null.
   */
  public static WgBridge providesWgBridge(AppProvidesModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesWgBridge(context));
  }
}
