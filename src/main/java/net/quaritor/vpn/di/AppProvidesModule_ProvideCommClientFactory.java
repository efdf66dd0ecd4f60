/*
 * Builds a CommClient from six dependencies, each pulled from its own provider, and passes them to
 * the module's provideCommClient. Data moves in one direction only: get resolves each provider,
 * hands the values to the static provideCommClient, and that method calls the module and rejects a
 * null result. The factory holds no state beyond the module and the providers, and it caches
 * nothing between calls.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMessageSenderAndroid;
import net.quaritor.comm.ExceptionHandler;
import net.quaritor.comm.RawBufferHandler;
import net.quaritor.vpn.comm.CommConnectionHandler;
import net.quaritor.vpn.model.MuxMessageHandler;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppProvidesModule_ProvideCommClientFactory implements Factory<CommClient> {
  // Module whose provideCommClient method decides how the client is put together from the six
  // inputs.
  private final AppProvidesModule module;

  // Supplies the Android Context passed as the first argument to the module.
  private final Provider<Context> contextProvider;

  private final Provider<MuxMessageHandler> muxMessageHandlerProvider;

  private final Provider<CommConnectionHandler> commConnectionHandlerProvider;

  private final Provider<RawBufferHandler> rawBufferHandlerProvider;

  private final Provider<CommMessageSenderAndroid> commMessageSenderProvider;

  // Supplies the ExceptionHandler, the last argument to the module method.
  private final Provider<ExceptionHandler> exceptionHandlerProvider;

  public AppProvidesModule_ProvideCommClientFactory(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<MuxMessageHandler> muxMessageHandlerProvider,
      Provider<CommConnectionHandler> commConnectionHandlerProvider,
      Provider<RawBufferHandler> rawBufferHandlerProvider,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider,
      Provider<ExceptionHandler> exceptionHandlerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.muxMessageHandlerProvider = muxMessageHandlerProvider;
    this.commConnectionHandlerProvider = commConnectionHandlerProvider;
    this.rawBufferHandlerProvider = rawBufferHandlerProvider;
    this.commMessageSenderProvider = commMessageSenderProvider;
    this.exceptionHandlerProvider = exceptionHandlerProvider;
  }

  @Override
  public CommClient get() {
    // The providers are resolved in the same order as the module's parameters, and all six are
    // resolved before the module runs. If any provider throws, no CommClient is created.
    return provideCommClient(module, contextProvider.get(), muxMessageHandlerProvider.get(), commConnectionHandlerProvider.get(), rawBufferHandlerProvider.get(), commMessageSenderProvider.get(), exceptionHandlerProvider.get());
  }

  public static AppProvidesModule_ProvideCommClientFactory create(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<MuxMessageHandler> muxMessageHandlerProvider,
      Provider<CommConnectionHandler> commConnectionHandlerProvider,
      Provider<RawBufferHandler> rawBufferHandlerProvider,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider,
      Provider<ExceptionHandler> exceptionHandlerProvider) {
    // Does the same as the constructor, and gives callers a static entry point.
    return new AppProvidesModule_ProvideCommClientFactory(module, contextProvider, muxMessageHandlerProvider, commConnectionHandlerProvider, rawBufferHandlerProvider, commMessageSenderProvider, exceptionHandlerProvider);
  }

  public static CommClient provideCommClient(AppProvidesModule instance, Context context,
      MuxMessageHandler muxMessageHandler, CommConnectionHandler commConnectionHandler,
      RawBufferHandler rawBufferHandler, CommMessageSenderAndroid commMessageSender,
      ExceptionHandler exceptionHandler) {
    // The module's result goes through checkNotNullFromProvides, which throws NullPointerException
    // on null, so the CommClient returned is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideCommClient(context, muxMessageHandler, commConnectionHandler, rawBufferHandler, commMessageSender, exceptionHandler));
  }
}
