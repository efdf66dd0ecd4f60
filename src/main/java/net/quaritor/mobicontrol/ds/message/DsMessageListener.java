/*
 * Bus subscriber that relays server notifications to the device server and queues them while
 * offline. receiveMessage takes a ServerMessage from the message extras and passes it to
 * forwardMessageToServer. That method needs a device id: it sends a CommNotifyMsg when connected
 * and otherwise stores the message in DsMessageStorage. resendStoredMessages drains the storage on
 * a "connected" state change. onRemoveDeviceFromServerMessage sends a device-admin message unless
 * the unenrolled-by-admin flag is set, in which case it only clears the flag.
 */
package net.quaritor.mobicontrol.ds.message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.CommDeviceAdminMsg;
import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.script.command.AgentWipeCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class DsMessageListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(DsMessageListener.class);

    private final DsMessageStorage dsMessageStorage;
    private final ConnectionSettings connectionSettings;
    private final CommMessageSender commMessageSender;
    private final CommunicationManager communicationManager;
    private final SettingsStorage settingsStorage;


    @Inject
    public DsMessageListener(final DsMessageStorage dsMessageStorage, final ConnectionSettings connectionSettings, final CommMessageSender commMessageSender, final CommunicationManager communicationManager, final SettingsStorage settingsStorage) {
        this.dsMessageStorage = dsMessageStorage;
        this.commMessageSender = commMessageSender;
        this.connectionSettings = connectionSettings;
        this.communicationManager = communicationManager;
        this.settingsStorage = settingsStorage;
    }

    @Subscribe({@To("net.quaritor.mobicontrol.dsNotification.event_log"), @To("net.quaritor.mobicontrol.dsNotification.alert"), @To("net.quaritor.mobicontrol.dsNotification.malware")})
    public void receiveMessage(final Message message) {
        // Messages without an object under KEY_MESSAGE are ignored; an object of another type
        // makes the cast throw ClassCastException.
        final ServerMessage serverMessage = (ServerMessage) message.getExtraData().getObject(ServerMessage.KEY_MESSAGE);
        if (serverMessage != null) {
            forwardMessageToServer(serverMessage);
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE"))
    public void onRemoveDeviceFromServerMessage(final Message message) {
        // A missing flag counts as false; a set flag is consumed once, so a later event sends
        // normally.
        final boolean isRemoteUnenroll = settingsStorage.getValue(AgentWipeCommand.UNENROLLED_BY_ADMIN).getBoolean().or(false);
        LOGGER.info("Dump info isRemoteUnenroll= {}", isRemoteUnenroll);

        if (isRemoteUnenroll) {
            settingsStorage.deleteKey(AgentWipeCommand.UNENROLLED_BY_ADMIN);
        } else {
            final Optional<String> deviceId = connectionSettings.getDeviceId();
            // A missing device id is sent as an empty string, unlike forwardMessageToServer, which
            // drops the message; when disconnected, this message is neither sent nor stored.
            final CommDeviceAdminMsg commDeviceAdminMsg = new CommDeviceAdminMsg(deviceId.or(""));
            if (communicationManager.isConnected()) {
                commMessageSender.sendMessage(commDeviceAdminMsg);
            }
        }
    }

    private void forwardMessageToServer(final ServerMessage serverMessage) {
        final Optional<String> deviceId = connectionSettings.getDeviceId();
        if (deviceId.isPresent()) {
            final CommNotifyMsg commNotifyMsg = serverMessage.toNotifyMessage(deviceId.get());
            if (communicationManager.isConnected()) {
                commMessageSender.sendMessage(commNotifyMsg);
            } else {
                // Connection is down, let's store the message for later
                dsMessageStorage.storeMessage(serverMessage);
                LOGGER.warn("Cannot send message - no connection, storing for later");
            }
        } else {
            // Without a device id the message is dropped rather than stored, so a reconnect does
            // not retry it.
            LOGGER.warn("DeviceId is empty, cannot send message to DS");
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void resendStoredMessages(final Message message) {
        if ("connected".equals(message.getAction())) {
            // pullMessages has already emptied the table, and each message is sent again; if the
            // link drops during the loop, forwardMessageToServer stores the remaining ones again.
            for (final ServerMessage storedMessage : dsMessageStorage.pullMessages()) {
                forwardMessageToServer(storedMessage);
            }
        }
    }
}
