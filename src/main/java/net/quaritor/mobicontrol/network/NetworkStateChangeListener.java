/*
 * Handles network-changed broadcasts. When a network is available, it compares the new connection
 * type with the last one seen and flags NetworkTypeStorage if the type changed, unless both types
 * are cellular. It then stores the new type and asks the service to check settings and connect.
 * With no network, it sends a no-network message instead. oldConnectionType is the only state kept
 * between calls.
 */
package net.quaritor.mobicontrol.network;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscribe(@To("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"))
public class NetworkStateChangeListener implements MessageListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkStateChangeListener.class);

    private final MessageBus messageBus;
    private final NetworkInfo networkInfo;
    private final NetworkTypeStorage networkTypeStorage;

    /**
     * These cellular variants count as the same kind; CONNMGR_TYPE_CELLULAR_ROAMING is not in the
     * set.
     */
    private static final Set<Integer> CELLULAR_NETWORK_INFO = new HashSet<>();

    static {
        CELLULAR_NETWORK_INFO.add(NetworkInfo.CONNMGR_TYPE_CELLULAR);
        CELLULAR_NETWORK_INFO.add(NetworkInfo.CONNMGR_TYPE_CELLULAR_2G);
        CELLULAR_NETWORK_INFO.add(NetworkInfo.CONNMGR_TYPE_CELLULAR_3G);
        CELLULAR_NETWORK_INFO.add(NetworkInfo.CONNMGR_TYPE_CELLULAR_4G);
        CELLULAR_NETWORK_INFO.add(NetworkInfo.CONNMGR_TYPE_CELLULAR_5G);
    }

    /**
     * Because this starts as UNKNOWN, the first event with an available network never flags a type
     * change.
     */
    private int oldConnectionType = NetworkInfo.CONNMGR_TYPE_UNKNOWN;

    @Inject
    public NetworkStateChangeListener(
            MessageBus messageBus, NetworkInfo networkInfo, NetworkTypeStorage networkTypeStorage) {
        this.messageBus = messageBus;
        this.networkInfo = networkInfo;
        this.networkTypeStorage = networkTypeStorage;
    }

    @Override
    public void receive(Message message) {
        if (networkInfo.isNetworkAvailable()) {
            int connectionTypeStr = networkInfo.getConnectionType();

            LOGGER.debug("Connection type change: {} -> {}", oldConnectionType, connectionTypeStr);
            // && binds tighter than ||, so the result is true when both types are cellular or when
            // no earlier type is known. For example, 3G to 4G gives true and sets no flag. WiFi
            // (32) to 4G gives false, and since 32 differs from the new type, the flag is set.
            boolean isConnectedTypeCellular = CELLULAR_NETWORK_INFO.contains(connectionTypeStr)
                    && CELLULAR_NETWORK_INFO.contains(oldConnectionType)
                    || oldConnectionType == NetworkInfo.CONNMGR_TYPE_UNKNOWN;
            LOGGER.debug("Is connection type changed from/to cellular: {}", !isConnectedTypeCellular);
            if (!isConnectedTypeCellular && connectionTypeStr != oldConnectionType) {
                networkTypeStorage.setNetworkTypeChanged(true);
            }
            oldConnectionType = connectionTypeStr;
            messageBus.sendMessageSilently(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());
        } else {
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION");
        }
    }
}
