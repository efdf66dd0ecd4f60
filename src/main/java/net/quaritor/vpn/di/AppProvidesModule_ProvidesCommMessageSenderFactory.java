/*
 * Supplies the CommMessageSenderAndroid from AppProvidesModule.providesCommMessageSender, which
 * takes no arguments, so the module is the only field.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.quaritor.comm.CommMessageSenderAndroid;

public final class AppProvidesModule_ProvidesCommMessageSenderFactory implements Factory<CommMessageSenderAndroid> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesCommMessageSenderFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public CommMessageSenderAndroid get() {
    // Each get() calls the module method again, with no caching here.
    return providesCommMessageSender(module);
  }

  public static AppProvidesModule_ProvidesCommMessageSenderFactory create(AppProvidesModule module) {
    return new AppProvidesModule_ProvidesCommMessageSenderFactory(module);
  }

  public static CommMessageSenderAndroid providesCommMessageSender(AppProvidesModule instance) {
    // A null sender raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesCommMessageSender());
  }
}
