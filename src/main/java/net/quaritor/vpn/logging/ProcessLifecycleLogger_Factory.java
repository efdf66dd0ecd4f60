/*
 * Creates ProcessLifecycleLogger objects for Dagger by reading the stored Context provider on each
 * get and handing the value to newInstance.
 */
package net.quaritor.vpn.logging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProcessLifecycleLogger_Factory implements Factory<ProcessLifecycleLogger> {
  private final Provider<Context> contextProvider;

  public ProcessLifecycleLogger_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProcessLifecycleLogger get() {
    // No instance is kept, so every call yields a new logger built with whatever Context the
    // provider returns at that moment.
    return newInstance(contextProvider.get());
  }

  public static ProcessLifecycleLogger_Factory create(Provider<Context> contextProvider) {
    return new ProcessLifecycleLogger_Factory(contextProvider);
  }

  public static ProcessLifecycleLogger newInstance(Context context) {
    return new ProcessLifecycleLogger(context);
  }
}
