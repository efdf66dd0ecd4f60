package net.quaritor.comm.communication;

import com.google.common.base.Optional;

import net.quaritor.comm.connectionsettings.DeploymentServer;

/**
 * Helper interface which provides access to the last connected Deployment Server.
 */
public interface LastConnectedServerProvider {

    /**
     * Get last connected Deployment Server.
     * It's supposed that once device is disconnected, the last server is reset and this method returns absent value.
     *
     * @return last connected DS or absent, if there is no one.
     */
    Optional<DeploymentServer> getLastConnectedServer();
}
