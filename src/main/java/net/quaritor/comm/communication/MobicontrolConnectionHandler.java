/*
 * Turns connection callbacks into bus notifications and local event-log entries, and remembers the
 * server of the latest successful connect. Each callback only submits a task to a private
 * single-thread executor, so the work runs off the caller's thread and in the order the callbacks
 * arrived. A connect records the time and server, then sends either a "connected" state change
 * plus a log entry or, when the agent has no connection configuration, an enrolling notification.
 * Connecting clears the remembered server; disconnecting leaves it, so getLastConnectedServer
 * still returns it afterwards.
 */
package net.quaritor.comm.communication;

import com.google.common.base.Optional;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.quaritor.comm.ConnectionHandler;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.event.EventMessageType;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.timesync.TimeSyncManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Connection handler for SOTI MobiControl connectivity.</p>
 * <p>It's responsible for handling DS connection status change and adding event logs to the device locally.</p>
 */
public class MobicontrolConnectionHandler implements ConnectionHandler, LastConnectedServerProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobicontrolConnectionHandler.class);

    private final StringRetriever stringRetriever;
    private final TimeSyncManager timeSyncManager;
    private final AgentManager agentManager;
    private final MessageBus messageBus;
    private final SocketConnectionSettings socketConnectionSettings;
    private final TimeService timeService;
    private final NetworkInfo networkInfo;
    private final ExecutorService executorService;
    /**
     * Written on the executor thread and read by getLastConnectedServer from any thread; volatile
     * makes each new Optional visible without locking. Starts absent and stays so until the first
     * successful connect.
     */
    private volatile Optional<DeploymentServer> lastConnectedServer = Optional.absent();

    @Inject
    public MobicontrolConnectionHandler(StringRetriever stringRetriever, TimeSyncManager timeSyncManager,
                                        AgentManager agentManager, MessageBus messageBus, SocketConnectionSettings socketConnectionSettings,
                                        TimeService timeService, NetworkInfo networkInfo) {
        this.stringRetriever = stringRetriever;
        this.timeSyncManager = timeSyncManager;
        this.agentManager = agentManager;
        this.messageBus = messageBus;
        this.socketConnectionSettings = socketConnectionSettings;
        this.timeService = timeService;
        this.networkInfo = networkInfo;
        // A single named worker thread runs the callback tasks one at a time in submission order,
        // so a connecting followed by a connected event is handled in that order and the writes to
        // lastConnectedServer cannot interleave.
        this.executorService = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "comm-connection-handler"));
    }

    @Override
    public void onConnected(final DeploymentServer deploymentServer) {
        executorService.submit(() -> {
            LOGGER.debug("onConnected, start");
            Preconditions.actIfNotNull(deploymentServer, server -> {

                // The connect time comes from TimeService and is stored in the socket settings
                // before any message is sent.
                final long currentTime = timeService.getCurrentTime();
                LOGGER.debug("Time of device connection: {}", currentTime);
                LOGGER.debug("Network connection type at the time of device connection: {}", networkInfo.getConnectionType());
                socketConnectionSettings.setLastConnectedTime(currentTime);

                // Set for every non-null server, whether or not the agent has a connection
                // configuration, so the enrolling branch records it too.
                lastConnectedServer = Optional.of(deploymentServer);

                // Without a connection configuration no "connected" state change or event log is
                // sent, only the enrolling message.
                if (agentManager.hasConnectionConfiguration()) {
                    sendStateChangeMessage(server.getAddress(), "connected");
                    addEventLogInfoMessage(stringRetriever.getSystemString(SystemString.DEVICE_IS_CONNECTED, server.getHost()));
                } else {
                    LOGGER.info("sending enrolling notification");
                    messageBus.sendMessageAsync(
                            Message.forDestination("net.quaritor.mobicontrol.CONNECTION_ENROLLING"),
                            Senders.continueOnFailure());
                }
            });
            LOGGER.debug("onConnected, end");
        });
    }

    @Override
    public void onConnecting(final DeploymentServer deploymentServer) {
        executorService.submit(() -> {
            LOGGER.debug("onConnecting, start");
            Preconditions.actIfNotNull(deploymentServer, server -> {
                // Cleared at the start of each attempt, so getLastConnectedServer returns absent
                // until the next successful connect.
                lastConnectedServer = Optional.absent();
                sendStateChangeMessage(server.getAddress(), "connecting");
                addEventLogInfoMessage(stringRetriever.getSystemString(SystemString.DEVICE_IS_CONNECTING, server.getHost()));
            });
            LOGGER.debug("onConnecting, end");
        });
    }

    @Override
    public void onDisconnected(Exception ex) {
        executorService.submit(() -> {
            LOGGER.debug("onDisconnected, start");
            // This callback gets no server, so an empty string goes in the "Server" field; the
            // exception is not used and the remembered server is left as it was.
            sendStateChangeMessage("", "disconnected");
            addEventLogInfoMessage(stringRetriever.getSystemString(SystemString.DEVICE_IS_DISCONNECTED));
            LOGGER.debug("onDisconnected, end");
        });
    }

    /**
     * Forms connection state change message and sends it
     *
     * @param server deployment server
     * @param state  new connection state
     */
    public void sendStateChangeMessage(String server, String state) {
        // The address travels under the "Server" key and the state text ("connected", "connecting"
        // or "disconnected" from the callbacks above) as the action.
        final MessageData data = new MessageData();
        data.putString("Server", server);

        LOGGER.info("sending state change notification {}", state);
        messageBus.sendMessageSilently(
                Message.forDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", state, data),
                Senders.continueOnFailure());
    }

    /**
     * Forms event log message and sends it
     *
     * @param message message to be added to log
     */
    public void addEventLogInfoMessage(String message) {
        final MessageData data = new MessageData();
        TimeZone timeZone;
        try {
            // If the time sync manager throws IllegalStateException the JVM default zone is used
            // instead, so the log entry is still produced.
            timeZone = timeSyncManager.getTimeZone();
        } catch (final IllegalStateException ex) {
            LOGGER.debug("Failed to get time zone for event log, falling back to the default: {}", ex.getMessage());
            timeZone = TimeZone.getDefault();
        }
        // The entry's date is wall-clock time from System.currentTimeMillis, not the TimeService
        // value used for the connect time.
        data.put("message", new EventMessage(EventMessageType.EVENT_LOG_INFO, new Date(System.currentTimeMillis()),
                timeZone, message));
        Message logMessage = Message.forDestinationAndAction("net.quaritor.mobicontrol.ADD_LOG_EVENT", null, data);
        messageBus.sendMessageAsync(logMessage);
    }

    @Override
    public Optional<DeploymentServer> getLastConnectedServer() {
        return lastConnectedServer;
    }
}
