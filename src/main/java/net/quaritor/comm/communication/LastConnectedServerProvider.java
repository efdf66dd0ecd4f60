package net.quaritor.comm.communication;

import com.google.common.base.Optional;

import net.quaritor.comm.connectionsettings.DeploymentServer;

/**
 * Helper interface which provides access to the last connected Deployment Server.
 */
public interface LastConnectedServerProvider {

    /**
     * Get last connected Deployment Server.
     * The last server outlives a disconnect, so that the next connection can try it first; it is reset when a
     * connection attempt starts.
     *
     * @return last connected DS or absent, if there is no one.
     */
    Optional<DeploymentServer> getLastConnectedServer();
}
