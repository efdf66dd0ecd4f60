/*
 * Builds a MuxMessageHandler from a Context, a DispatcherProvider and a Moshi by passing all three
 * to the module's provideMuxMessageHandler. get resolves each provider in the module's parameter
 * order and delegates to the static method, which rejects a null result. No state is kept besides
 * the module and the three providers, so each get runs the module method again.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.model.MuxMessageHandler;
import net.quaritor.vpn.util.DispatcherProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppProvidesModule_ProvideMuxMessageHandlerFactory implements Factory<MuxMessageHandler> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  // Supplies the DispatcherProvider given to the module as its second argument.
  private final Provider<DispatcherProvider> dispatchersProvider;

  // Supplies the Moshi instance given to the module as its last argument.
  private final Provider<Moshi> moshiProvider;

  public AppProvidesModule_ProvideMuxMessageHandlerFactory(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatchersProvider,
      Provider<Moshi> moshiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MuxMessageHandler get() {
    // Resolves the Context, then the dispatchers, then Moshi. If any of them throws, the module is
    // never called.
    return provideMuxMessageHandler(module, contextProvider.get(), dispatchersProvider.get(), moshiProvider.get());
  }

  public static AppProvidesModule_ProvideMuxMessageHandlerFactory create(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatchersProvider,
      Provider<Moshi> moshiProvider) {
    // Does the same as the constructor, and gives a static way to build the factory.
    return new AppProvidesModule_ProvideMuxMessageHandlerFactory(module, contextProvider, dispatchersProvider, moshiProvider);
  }

  public static MuxMessageHandler provideMuxMessageHandler(AppProvidesModule instance,
      Context context, DispatcherProvider dispatchers, Moshi moshi) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so a null
    // handler never reaches callers.
    return Preconditions.checkNotNullFromProvides(instance.provideMuxMessageHandler(context, dispatchers, moshi));
  }
}
