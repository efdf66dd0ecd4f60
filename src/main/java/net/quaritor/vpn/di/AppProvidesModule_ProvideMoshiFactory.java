/*
 * Supplies a Moshi instance by passing a Context from its provider to the module's provideMoshi.
 * get resolves the Context on each call and delegates to the static method, which rejects a null
 * result.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppProvidesModule_ProvideMoshiFactory implements Factory<Moshi> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  public AppProvidesModule_ProvideMoshiFactory(AppProvidesModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Moshi get() {
    // Resolves the Context anew on each call, and keeps no cached Moshi.
    return provideMoshi(module, contextProvider.get());
  }

  public static AppProvidesModule_ProvideMoshiFactory create(AppProvidesModule module,
      Provider<Context> contextProvider) {
    return new AppProvidesModule_ProvideMoshiFactory(module, contextProvider);
  }

  public static Moshi provideMoshi(AppProvidesModule instance, Context context) {
    // A null from the module becomes a NullPointerException here, and is never returned.
    return Preconditions.checkNotNullFromProvides(instance.provideMoshi(context));
  }
}
