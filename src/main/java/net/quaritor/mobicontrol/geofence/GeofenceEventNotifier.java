/*
 * Sends geofence alerts to the server and keeps the failed ones in GeofenceAlertStorage.
 * notifyServer tries an immediate send and stores the alert if the send fails. When the
 * device-ready bus message arrives, receive replays every stored alert and deletes each one that
 * sends. Both paths lock on this instance, so a replay and a new notification never run at the
 * same time.
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.CommMessageSender;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * Sends geofence event messages to MobiControl server when connection is available.
 */
@Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
public class GeofenceEventNotifier implements MessageListener {

    private final ConnectionSettings connectionSettings;
    private final CommMessageSender commMessageSender;
    private final GeofenceAlertStorage geofenceAlertStorage;

    @Inject
    public GeofenceEventNotifier(ConnectionSettings connectionSetting, CommMessageSender commMessageSender, GeofenceAlertStorage geofenceAlertStorage) {
        this.connectionSettings = connectionSetting;
        this.commMessageSender = commMessageSender;
        this.geofenceAlertStorage = geofenceAlertStorage;
    }

    /**
     * Notifies the server that an event occurred. If a connection cannot be established, then the event is stored for later dispatch.
     *
     * @param alert GeofenceAlert
     */
    public void notifyServer(GeofenceAlert alert) {
        synchronized (this) {
            // The alert is stored only when sendMessage returns false; a successful send leaves
            // nothing in storage.
            if (!internalNotifyServer(alert)) {
                geofenceAlertStorage.store(alert);
            }
        }
    }

    private boolean internalNotifyServer(GeofenceAlert alert) {
        // An absent device id is passed on as null.
        String deviceId = connectionSettings.getDeviceId().orNull();
        return commMessageSender.sendMessage(alert.toNotifyMsg(deviceId));
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        sendPendingNotification();
    }

    private void sendPendingNotification() {
        synchronized (this) {
            List<GeofenceAlert> geofenceAlerts = geofenceAlertStorage.getAlerts();
            for (GeofenceAlert geofenceAlert : geofenceAlerts) {
                // Alerts that fail again stay stored until the next device-ready message.
                if (internalNotifyServer(geofenceAlert)) {
                    geofenceAlertStorage.delete(geofenceAlert);
                }
            }
        }
    }
}
