/*
 * Injects the fragment's fields from the application's generated component the first time onAttach
 * runs, and the injected flag stops any later attach from injecting again. The cast throws unless
 * the application context is a GeneratedComponentManager.
 */
package net.quaritor.vpn.ui.peer_list;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of the @AndroidEntryPoint PeerListFragment: injects its fields when it is attached.
 */
public abstract class Hilt_PeerListFragment extends Fragment {
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The flag is set before the injector call, so an exception from injection still leaves it
    // true.
    if (!injected) {
      injected = true;
      Object component = ((GeneratedComponentManager<?>) context.getApplicationContext()).generatedComponent();
      ((PeerListFragment_GeneratedInjector) component).injectPeerListFragment((PeerListFragment) this);
    }
  }
}
