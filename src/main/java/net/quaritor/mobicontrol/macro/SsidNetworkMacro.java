/*
 * Keeps the Wi-Fi SSID for the ssid macro: receive looks it up in NetworkInfo on each message, and
 * getValue returns the last value read.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * %ssid%: the SSID of the Wi-Fi network, read again on every network message.
 */
public class SsidNetworkMacro extends NetworkMacroItemListener {
    private final NetworkInfo networkInfo;
    private String ssid;

    @Inject
    public SsidNetworkMacro(final NetworkInfo networkInfo) {
        super("ssid");
        this.networkInfo = networkInfo;
        // Empty until the first message, so the macro expands to an empty string before then.
        ssid = "";
    }

    @Override
    public String getValue() {
        return ssid;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // The message content is not read; each message just triggers a fresh lookup.
        ssid = networkInfo.getWiFiSsid();
    }
}
