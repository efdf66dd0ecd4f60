package net.quaritor.vpn.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import net.quaritor.vpn.di.VpnComponent;

/**
 * Base of the @AndroidEntryPoint MainActivity: injects its fields before onCreate and builds its
 * (and its fragments') view models from the component.
 */
public abstract class Hilt_MainActivity extends AppCompatActivity {
  private boolean injected = false;

  private Object component() {
    return ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (!injected) {
      injected = true;
      ((MainActivity_GeneratedInjector) component()).injectMainActivity((MainActivity) this);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ((VpnComponent) component()).getViewModelProviderFactory();
  }
}
