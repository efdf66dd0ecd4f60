/*
 * Adds two message bus side effects to the inherited device configuration handling. When a device
 * location is stored, the old stored value is compared with the new one, and a change is announced
 * only if they differ. When configuration is finalised, readiness is signalled with the serialized
 * settings, but only while the CommunicationManager reports a connection; otherwise the handler
 * logs a warning and sends nothing.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.webserviceclient.SotiServicesStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentDeviceConfigHandler extends DeviceConfigHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentDeviceConfigHandler.class);
    private final CommunicationManager communicationManager;

    @Inject
    public AgentDeviceConfigHandler(ConnectionSettings connectionSettings, SettingsStorage settingsStorage,
                                    SocketConnectionSettings socketConnectionSettings, SotiServicesStorage sotiServiceStorage,
                                    CommunicationManager communicationManager, MessageBus messageBus) {
        super(messageBus, connectionSettings, settingsStorage, socketConnectionSettings, sotiServiceStorage);
        this.communicationManager = communicationManager;
    }

    @Override
    protected void setDeviceLocation(StorageKey key, String value) {
        // The old value is read before the superclass overwrites it, and an absent entry counts as
        // the empty string. Storing "" over nothing raises no change event, while storing "Floor
        // 2" over "Floor 1" does.
        String existing = getStorage().getValue(key).getString().or("");
        super.setDeviceLocation(key, value);
        if (!existing.equals(value)) {
            messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.settings.DEVICE_LOCATION_CHANGED"), Senders.continueOnFailure());
        }
    }

    /**
     * The ready message has an empty action and carries the serialized settings under the key
     * "settings".
     */
    private static Message createMessage(KeyValueString settings) {
        MessageData data = new MessageData();
        data.putString("settings", settings.serialize());
        return Message.forDestinationAndAction("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", "", data);
    }

    @Override
    protected void finaliseDeviceConfig(KeyValueString settings) {
        // The received flag is set before the ready message is posted, so it is already true when
        // the message goes out; while disconnected, neither step happens.
        if (communicationManager.isConnected()) {
            communicationManager.setDeviceConfigMessageReceived(true);
            messageBus.sendMessageSilently(createMessage(settings), Senders.continueOnFailure());
        } else {
            LOGGER.warn("Received device config message, but are not connected to a server! "
                    + "Not sending device config ready to avoid a race condition.");
        }
    }
}
