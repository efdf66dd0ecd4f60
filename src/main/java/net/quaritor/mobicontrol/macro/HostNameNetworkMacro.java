/*
 * Macro hostname that caches the device host name. The value is empty until a message reaches
 * receive through NetworkMacroItemListener, and each message then refreshes it from NetworkInfo.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

public class HostNameNetworkMacro extends NetworkMacroItemListener {
    private final NetworkInfo networkInfo;
    private String hostName;

    @Inject
    public HostNameNetworkMacro(final NetworkInfo networkInfo) {
        super("hostname");
        this.networkInfo = networkInfo;
        hostName = "";
    }

    @Override
    public String getValue() {
        // Returns the cached name without querying NetworkInfo.
        return hostName;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        hostName = networkInfo.getHostName();
    }
}
