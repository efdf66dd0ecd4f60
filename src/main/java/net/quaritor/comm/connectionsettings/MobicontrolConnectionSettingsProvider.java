/*
 * Answers the connection layer's questions about which servers to try, which proxy to use, the
 * pulse and retry timings, whether to reconnect, and the message signing key. It reads most values
 * from SettingsStorage with fixed defaults. The server list comes from DeploymentServerStorage: it
 * is the old enrollment server when no connection configuration exists. Otherwise it is the stored
 * list, with the last connected server moved to the front while the device is not yet enrolled.
 */
package net.quaritor.comm.connectionsettings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.ConnectionSettingsProvider;
import net.quaritor.comm.Constants;
import net.quaritor.comm.communication.LastConnectedServerProvider;
import net.quaritor.comm.communication.net.proxy.ProxyManager;
import net.quaritor.comm.communication.net.proxy.ProxySettings;
import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.startup.EnrollmentStatus;
import net.quaritor.mobicontrol.tnc.AgentTcState;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobicontrolConnectionSettingsProvider implements ConnectionSettingsProvider {

    public static final int DEFAULT_RETRY_DELAY = 30000;

    private static final Logger LOGGER = LoggerFactory.getLogger(MobicontrolConnectionSettingsProvider.class);
    /**
     * This is the value returned when the private Pulse key holds no integer.
     */
    private static final int DEFAULT_PULSE_TIMEOUT = 300000;
    private static final StorageKey PULSE_TIMEOUT = StorageKey.forSectionAndKey("_private", "Pulse");
    /**
     * This is the same Comm/RetryDelay key that SocketConnectionSettings uses. getReconnectDelay
     * falls back to DEFAULT_RETRY_DELAY when it is unset.
     */
    public static final StorageKey RETRY_DELAY = StorageKey.forSectionAndKey("Comm", "RetryDelay");
    /**
     * When this key is true, it overrides every other check in isAutoReconnect.
     */
    private static final StorageKey DISABLE_AUTO_RECONNECT_KEY = StorageKey.forSectionAndKey("_private", "disableReconnect");

    private final SettingsStorage storage;
    private final DeploymentServerStorage deploymentServerStorage;
    private final DeviceStorageProvider deviceStorageProvider;
    private final TcStorage tcStorage;
    private final ConnectionScheduleManager connectionScheduleManager;
    private final ProxyManager proxyManager;
    private final AgentManager agentManager;
    private final LastConnectedServerProvider mobicontrolConnectionHandler;

    @Inject
    public MobicontrolConnectionSettingsProvider(final SettingsStorage storage, final DeploymentServerStorage deploymentServerStorage,
                                                 final DeviceStorageProvider deviceStorageProvider, final TcStorage tcStorage,
                                                 final ConnectionScheduleManager connectionScheduleManager, final ProxyManager proxyManager,
                                                 final AgentManager agentManager, final LastConnectedServerProvider mobicontrolConnectionHandler) {
        this.storage = storage;
        this.deploymentServerStorage = deploymentServerStorage;
        this.deviceStorageProvider = deviceStorageProvider;
        this.tcStorage = tcStorage;
        this.connectionScheduleManager = connectionScheduleManager;
        this.proxyManager = proxyManager;
        this.agentManager = agentManager;
        this.mobicontrolConnectionHandler = mobicontrolConnectionHandler;
    }

    @Override
    public ProxySettings getDeviceNetworkProxy(final DeploymentServer ds) {
        // A proxy stored in the agent database takes precedence over the device proxy, but only if
        // the target host is not on its exclusion list. If it is excluded, the device proxy is
        // tried next.
        final Optional<ProxySettings> storageProxySetting = proxyManager.getStorageProxySettings();

        if (storageProxySetting.isPresent() && !storageProxySetting.get().isExcluded(ds.getHost())) {
            LOGGER.debug("Connecting with proxy from Agent Database");
            return storageProxySetting.get();
        }

        final Optional<ProxySettings> proxyFromDevice = proxyManager.getDeviceProxySettings();
        if (proxyFromDevice.isPresent() && !proxyFromDevice.get().isExcluded(ds.getHost())) {
            LOGGER.debug("Connecting with proxy from Device");
            return proxyFromDevice.get();
        }

        // Returns null when neither proxy exists, or when both exclude the server's host.
        return null;
    }

    @Override
    public DeploymentServerList getServers() {
        if (!agentManager.hasConnectionConfiguration()) {
            // Without a connection configuration, the list holds only the stored or default
            // enrollment address.
            return deploymentServerStorage.getOldEnrollmentServers();
        }
        //Servers within the same priority group come shuffled from the storage.
        DeploymentServerList servers = deploymentServerStorage.getDeploymentServers();
        if (!EnrollmentStatus.isEnrolled(deviceStorageProvider)) {
            //Looking for a last connected DS, bringing it up into the list top position.
            final Optional<DeploymentServer> lastConnectedServer = mobicontrolConnectionHandler.getLastConnectedServer();
            // The server is promoted only if it is already in the list, so a last-connected
            // address that has since been removed is not reintroduced.
            if (lastConnectedServer.isPresent() && servers.contains(lastConnectedServer.get())) {
                servers = servers.withServerAtTop(lastConnectedServer.get());
            }
        } //Once enrolled, we can rely on the DB-stored set of DS only.
        return servers;
    }

    @Override
    public int getPulseTimeout() {
        return storage.getValue(PULSE_TIMEOUT).getInteger().or(DEFAULT_PULSE_TIMEOUT);
    }

    @Override
    public int getReconnectDelay() {
        return storage.getValue(RETRY_DELAY).getInteger().or(DEFAULT_RETRY_DELAY);
    }

    @Override
    public boolean isAutoReconnect() {
        if (storage.getValue(DISABLE_AUTO_RECONNECT_KEY).getBoolean().or(false)) {
            return false;
        }
        // Reconnecting also needs the connection schedule to allow it. It is refused once the
        // terms and conditions were rejected at first enrollment.
        return connectionScheduleManager.isReadyToConnect() && (tcStorage.getAgentTcState() != AgentTcState.FIRST_ENROLLMENT_TC_REJECTED);
    }

    @Override
    public String getSenderMessagesSignKey() {
        //The DS_MESSAGES_SIGN_KEY_ID value switches the signing feature.
        if (storage.getValue(Constants.DS_MESSAGES_SIGN_KEY_ID).getBoolean().or(false)) {
            final String key = storage.getValue(Constants.DS_MESSAGES_SIGN_KEY).getString().orNull();
            // A missing key, an empty key, or a value of two double-quote characters all count as
            // no key, and signing stays off.
            if (key == null || key.isEmpty() || key.equals("\"\"")) {
                LOGGER.debug("COMM messages signing feature is OFF due to SignKey = [{}]", key);
                return null;
            }
            return key;
        }
        LOGGER.debug("COMM messages signing feature is OFF");
        return null;
    }

}
