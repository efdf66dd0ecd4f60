/*
 * Builds MainActivityViewModel objects for Dagger from providers of a TunnelManager, a
 * DispatcherProvider and a CrashReporter, which the constructor or create stores; get resolves the
 * three and delegates construction to newInstance.
 */
package net.quaritor.vpn.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.quaritor.vpn.logging.CrashReporter;
import net.quaritor.vpn.model.TunnelManager;
import net.quaritor.vpn.util.DispatcherProvider;

public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  private final Provider<TunnelManager> tunnelManagerProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<CrashReporter> crashReporterProvider;

  public MainActivityViewModel_Factory(Provider<TunnelManager> tunnelManagerProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<CrashReporter> crashReporterProvider) {
    this.tunnelManagerProvider = tunnelManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.crashReporterProvider = crashReporterProvider;
  }

  @Override
  public MainActivityViewModel get() {
    // Each call asks all three providers again and returns a new view model; nothing is cached
    // here, so any sharing depends on what the providers hand back.
    return newInstance(tunnelManagerProvider.get(), dispatcherProvider.get(), crashReporterProvider.get());
  }

  public static MainActivityViewModel_Factory create(
      Provider<TunnelManager> tunnelManagerProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<CrashReporter> crashReporterProvider) {
    return new MainActivityViewModel_Factory(tunnelManagerProvider, dispatcherProvider, crashReporterProvider);
  }

  /**
   * Constructs the view model from ready values, bypassing providers; arguments follow the
   * constructor's order.
   */
  public static MainActivityViewModel newInstance(TunnelManager tunnelManager,
      DispatcherProvider dispatcherProvider, CrashReporter crashReporter) {
    return new MainActivityViewModel(tunnelManager, dispatcherProvider, crashReporter);
  }
}
