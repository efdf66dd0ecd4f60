package net.quaritor.vpn;

import android.app.Application;

import dagger.hilt.internal.GeneratedComponentManager;

import net.quaritor.vpn.di.VpnComponent;

/**
 * Base of the @HiltAndroidApp application: owns the component and injects the application before
 * its onCreate runs.
 */
public abstract class Hilt_VpnApp extends Application implements GeneratedComponentManager<Object> {
  private VpnComponent component;

  @Override
  public final synchronized Object generatedComponent() {
    if (component == null) {
      component = new VpnComponent(this);
    }
    return component;
  }

  @Override
  public void onCreate() {
    ((VpnApp_GeneratedInjector) generatedComponent()).injectVpnApp((VpnApp) this);
    super.onCreate();
  }
}
