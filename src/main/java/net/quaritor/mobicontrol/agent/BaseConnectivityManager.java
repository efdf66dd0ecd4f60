/*
 * Turns connect and disconnect requests into service commands sent on the message bus. Before
 * connecting, it asks the agent manager whether a connection configuration exists. Each method
 * returns true once its message is sent and false if sending throws, logging the error; none waits
 * for the connection state to change.
 */
package net.quaritor.mobicontrol.agent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseConnectivityManager implements ConnectivityManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseConnectivityManager.class);

    private final MessageBus messageBus;
    private final AgentManager agentManager;

    @Inject
    public BaseConnectivityManager(MessageBus messageBus, AgentManager agentManager) {
        this.messageBus = messageBus;
        this.agentManager = agentManager;
    }

    @Override
    public boolean connectAsync(boolean force) {
        // Sends nothing when configuration is missing; the force flag travels in the message data
        // under "force".
        boolean hasConfig = agentManager.hasConnectionConfiguration();
        if (hasConfig) {
            MessageData messageData = new MessageData();
            messageData.putBoolean("force", force);

            try {
                messageBus.sendMessage(ServiceCommand.CONNECT_SILENT.asMessage(messageData));
                return true;
            } catch (MessageBusException e) {
                LOGGER.error("failed sending connect message", e);
            }
        } else {
            LOGGER.error("Device could not connect! Missing configuration");
        }

        return false;
    }

    @Override
    public boolean disconnect() {
        try {
            // Sends the silent disconnect command, while disconnectExplicit sends the plain
            // DISCONNECT command.
            messageBus.sendMessage(ServiceCommand.DISCONNECT_SILENT.asMessage());
            return true;
        } catch (MessageBusException e) {
            LOGGER.error("failed sending dis-connect message", e);
        }

        return false;
    }

    @Override
    public boolean disconnectExplicit() {
        try {
            messageBus.sendMessage(ServiceCommand.DISCONNECT.asMessage());
            return true;
        } catch (MessageBusException e) {
            LOGGER.error("failed sending dis-connect message", e);
        }

        return false;
    }

    @Override
    public boolean hasConnectionConfiguration() {
        // Delegates to the agent manager, so it can block while connection settings are locked.
        return agentManager.hasConnectionConfiguration();
    }
}
