/*
 * Listens for connection-state changes. When the action is "connecting" and debug logging is
 * enabled, it logs each line that the subclass's getInterfacesAndDns returns.
 */
package net.quaritor.mobicontrol.network;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class NetworkLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkLogger.class);

    @Subscribe(@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void logNetworkDetails(final Message message) {
        if ("connecting".equals(message.getAction())) {
            // This check comes first so the lines are built only when they will actually be
            // logged.
            if (LOGGER.isDebugEnabled()) {
                for (String line : getInterfacesAndDns()) {
                    LOGGER.debug("{}", line);
                }
            }
        }
    }

    public abstract Iterable<String> getInterfacesAndDns();
}
