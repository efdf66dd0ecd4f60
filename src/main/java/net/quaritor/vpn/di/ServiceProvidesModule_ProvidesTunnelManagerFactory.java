/*
 * Exposes the TunnelManager binding by taking a TunnelManagerImpl from its provider and passing it
 * to ServiceProvidesModule's providesTunnelManager. Code that asks for TunnelManager therefore
 * receives whatever that module method returns for the implementation. The implementation is
 * resolved on each get(), not when the factory is built.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.model.TunnelManager;
import net.quaritor.vpn.model.TunnelManagerImpl;

public final class ServiceProvidesModule_ProvidesTunnelManagerFactory implements Factory<TunnelManager> {
  private final ServiceProvidesModule module;

  /**
   * Called once per get(). Any sharing of one implementation between calls comes from this
   * provider, not from this factory.
   */
  private final Provider<TunnelManagerImpl> managerProvider;

  public ServiceProvidesModule_ProvidesTunnelManagerFactory(ServiceProvidesModule module,
      Provider<TunnelManagerImpl> managerProvider) {
    this.module = module;
    this.managerProvider = managerProvider;
  }

  @Override
  public TunnelManager get() {
    return providesTunnelManager(module, managerProvider.get());
  }

  public static ServiceProvidesModule_ProvidesTunnelManagerFactory create(
      ServiceProvidesModule module, Provider<TunnelManagerImpl> managerProvider) {
    return new ServiceProvidesModule_ProvidesTunnelManagerFactory(module, managerProvider);
  }

  /**
   * Rejects a null TunnelManager from the module with NullPointerException.
   */
  public static TunnelManager providesTunnelManager(ServiceProvidesModule instance,
      TunnelManagerImpl manager) {
    return Preconditions.checkNotNullFromProvides(instance.providesTunnelManager(manager));
  }
}
