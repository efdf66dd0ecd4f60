/*
 * Sets a PeerDetailsFragment's dispatcherProvider field for Dagger: injectMembers gets a
 * DispatcherProvider from the held Provider and hands it to the static setter, which writes the
 * field.
 */
package net.quaritor.vpn.ui.peer_detail;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.quaritor.vpn.util.DispatcherProvider;

public final class PeerDetailsFragment_MembersInjector implements MembersInjector<PeerDetailsFragment> {
  private final Provider<DispatcherProvider> dispatcherProvider;

  public PeerDetailsFragment_MembersInjector(Provider<DispatcherProvider> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<PeerDetailsFragment> create(
      Provider<DispatcherProvider> dispatcherProvider) {
    return new PeerDetailsFragment_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(PeerDetailsFragment instance) {
    // get() runs on every injection, so the Provider's scope decides whether fragments share one
    // DispatcherProvider instance.
    injectDispatcherProvider(instance, dispatcherProvider.get());
  }

  public static void injectDispatcherProvider(PeerDetailsFragment instance,
      DispatcherProvider dispatcherProvider) {
    // Assigns the field directly, so that field cannot be private.
    instance.dispatcherProvider = dispatcherProvider;
  }
}
