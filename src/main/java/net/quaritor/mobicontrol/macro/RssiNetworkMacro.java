/*
 * Keeps the Wi-Fi RSSI for the rssi macro: receive reads it from NetworkInfo on each message, and
 * getValue returns the last text stored.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * %rssi%: the Wi-Fi RSSI, read again on every network message.
 */
public class RssiNetworkMacro extends NetworkMacroItemListener {
    private final NetworkInfo networkInfo;
    private String rssi;

    @Inject
    public RssiNetworkMacro(final NetworkInfo networkInfo) {
        super("rssi");
        this.networkInfo = networkInfo;
        // Empty until the first message, so the macro expands to an empty string before then.
        rssi = "";
    }

    @Override
    public String getValue() {
        return rssi;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // The message itself is not read; String.valueOf stores the reading as text because
        // getValue returns a String.
        rssi = String.valueOf(networkInfo.getWiFiRssi());
    }
}
