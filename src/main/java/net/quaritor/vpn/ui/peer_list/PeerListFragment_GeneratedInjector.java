/*
 * Declares the one method through which a component injects a PeerListFragment.
 */
package net.quaritor.vpn.ui.peer_list;

public interface PeerListFragment_GeneratedInjector {
  void injectPeerListFragment(PeerListFragment peerListFragment);
}
