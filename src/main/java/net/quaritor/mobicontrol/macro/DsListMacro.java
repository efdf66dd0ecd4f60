/*
 * Macro mcdslist that joins the stored deployment servers as host:port entries separated by
 * semicolons, keeping only the first occurrence of each.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.connectionsettings.DeploymentServerList;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;

class DsListMacro extends MacroItem {
    private final DeploymentServerStorage dsStorage;

    @Inject
    public DsListMacro(final DeploymentServerStorage dsStorage) {
        super("mcdslist");
        this.dsStorage = dsStorage;
    }

    @Override
    public String getValue() {
        final DeploymentServerList dsList = dsStorage.getDeploymentServers();
        final StringBuilder addrList = new StringBuilder();

        for (final DeploymentServer deploymentServer : dsList) {

            final String name = deploymentServer.getHost() + ":" + deploymentServer.getPort();

            // Semicolons around both the list and the name make indexOf match whole entries only;
            // with list a:1;b:20, the name b:2 is not found inside ;a:1;b:20;.
            if ((";" + addrList + ";").indexOf(";" + name + ";") < 0) {
                if (addrList.length() > 0) {
                    addrList.append(';');
                }
                addrList.append(name);
            }
        }

        return addrList.toString();
    }
}
