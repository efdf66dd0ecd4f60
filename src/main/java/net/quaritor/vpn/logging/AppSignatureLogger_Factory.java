/*
 * Creates AppSignatureLogger objects for Dagger: the stored Context provider is read on every get,
 * and its value is passed to newInstance, which calls the constructor.
 */
package net.quaritor.vpn.logging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSignatureLogger_Factory implements Factory<AppSignatureLogger> {
  private final Provider<Context> contextProvider;

  public AppSignatureLogger_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSignatureLogger get() {
    return newInstance(contextProvider.get());
  }

  public static AppSignatureLogger_Factory create(Provider<Context> contextProvider) {
    return new AppSignatureLogger_Factory(contextProvider);
  }

  /**
   * Usable directly when a Context is already at hand, with no provider involved.
   */
  public static AppSignatureLogger newInstance(Context context) {
    return new AppSignatureLogger(context);
  }
}
