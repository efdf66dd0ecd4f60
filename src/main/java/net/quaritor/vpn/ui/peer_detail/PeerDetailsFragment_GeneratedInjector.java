/*
 * Declares the one method through which a component injects a PeerDetailsFragment.
 */
package net.quaritor.vpn.ui.peer_detail;

public interface PeerDetailsFragment_GeneratedInjector {
  void injectPeerDetailsFragment(PeerDetailsFragment peerDetailsFragment);
}
