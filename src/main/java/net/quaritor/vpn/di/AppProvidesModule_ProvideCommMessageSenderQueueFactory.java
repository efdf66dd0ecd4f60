/*
 * Builds a CommMessageSenderQueue from a CommMessageSenderAndroid and a DispatcherProvider by
 * passing both to the module's provideCommMessageSenderQueue. get resolves the two providers and
 * delegates to the static method, which checks that the module's result is not null. The class
 * caches nothing, so each get runs the module method again.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.comm.CommMessageSenderAndroid;
import net.quaritor.vpn.comm.CommMessageSenderQueue;
import net.quaritor.vpn.util.DispatcherProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppProvidesModule_ProvideCommMessageSenderQueueFactory implements Factory<CommMessageSenderQueue> {
  private final AppProvidesModule module;

  // Supplies the sender passed as the first argument to the module.
  private final Provider<CommMessageSenderAndroid> commMessageSenderProvider;

  // Supplies the DispatcherProvider passed as the second argument to the module.
  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvideCommMessageSenderQueueFactory(AppProvidesModule module,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    this.module = module;
    this.commMessageSenderProvider = commMessageSenderProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public CommMessageSenderQueue get() {
    // The sender is resolved before the dispatchers, matching the module's parameter order, and
    // both are resolved on every call.
    return provideCommMessageSenderQueue(module, commMessageSenderProvider.get(), dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvideCommMessageSenderQueueFactory create(
      AppProvidesModule module,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    // Does the same as calling the constructor directly.
    return new AppProvidesModule_ProvideCommMessageSenderQueueFactory(module, commMessageSenderProvider, dispatchersProvider);
  }

  public static CommMessageSenderQueue provideCommMessageSenderQueue(AppProvidesModule instance,
      CommMessageSenderAndroid commMessageSender, DispatcherProvider dispatchers) {
    // Throws NullPointerException if the module returns null, so callers of get or of this method
    // never receive a null queue.
    return Preconditions.checkNotNullFromProvides(instance.provideCommMessageSenderQueue(commMessageSender, dispatchers));
  }
}
