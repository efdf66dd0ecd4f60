package net.quaritor.vpn;

import android.app.Service;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of the @AndroidEntryPoint LaunchService: injects its fields before onCreate.
 */
public abstract class Hilt_LaunchService extends Service {
  @Override
  public void onCreate() {
    Object component = ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
    ((LaunchService_GeneratedInjector) component).injectLaunchService((LaunchService) this);
    super.onCreate();
  }
}
