/*
 * Supplies a TunnelManager by first taking a TunnelManagerImpl from its provider and then passing
 * it to the module's providesTunnelManager. The static create and providesTunnelManager methods
 * let callers build the factory, or run the module method, without going through get.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.model.TunnelManager;
import net.quaritor.vpn.model.TunnelManagerImpl;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ActivityRetainedProvidesModule_ProvidesTunnelManagerFactory implements Factory<TunnelManager> {
  // Module instance whose providesTunnelManager method produces the actual result.
  private final ActivityRetainedProvidesModule module;

  private final Provider<TunnelManagerImpl> managerProvider;

  public ActivityRetainedProvidesModule_ProvidesTunnelManagerFactory(
      ActivityRetainedProvidesModule module,
      Provider<TunnelManagerImpl> managerProvider) {
    this.module = module;
    this.managerProvider = managerProvider;
  }

  @Override
  public TunnelManager get() {
    // Asks the provider for a TunnelManagerImpl on every call. This factory keeps no cached
    // result, so any reuse depends on that provider and on the module.
    return providesTunnelManager(module, managerProvider.get());
  }

  public static ActivityRetainedProvidesModule_ProvidesTunnelManagerFactory create(
      ActivityRetainedProvidesModule module,
      Provider<TunnelManagerImpl> managerProvider) {
    return new ActivityRetainedProvidesModule_ProvidesTunnelManagerFactory(module, managerProvider);
  }

  public static TunnelManager providesTunnelManager(ActivityRetainedProvidesModule instance,
      TunnelManagerImpl manager) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so get
    // never hands out a null TunnelManager.
    return Preconditions.checkNotNullFromProvides(instance.providesTunnelManager(manager));
  }
}
