/*
 * Injects the fragment's fields from the application's generated component the first time onAttach
 * runs, and the injected flag stops any later attach from injecting again. The cast throws unless
 * the application context is a GeneratedComponentManager.
 */
package net.quaritor.vpn.ui.peer_detail;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of the @AndroidEntryPoint PeerDetailsFragment: injects its fields when it is attached.
 */
public abstract class Hilt_PeerDetailsFragment extends Fragment {
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // super.onAttach runs first, so injected fields are set only after the fragment is attached to
    // its context.
    if (!injected) {
      injected = true;
      Object component = ((GeneratedComponentManager<?>) context.getApplicationContext()).generatedComponent();
      ((PeerDetailsFragment_GeneratedInjector) component).injectPeerDetailsFragment((PeerDetailsFragment) this);
    }
  }
}
