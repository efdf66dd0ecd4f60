/*
 * Keeps the MAC address for the macaddress macro: receive reads it afresh from NetworkInfo on each
 * message, and getValue returns the last value read.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * %macaddress%: the MAC address of the network, read again on every network message.
 */
public class MacAddressNetworkMacro extends NetworkMacroItemListener {
    private final NetworkInfo networkInfo;
    private String macAddress;

    @Inject
    public MacAddressNetworkMacro(final NetworkInfo networkInfo) {
        super("macaddress");
        this.networkInfo = networkInfo;
        // Starts empty, so the macro expands to an empty string until the first message arrives.
        macAddress = "";
    }

    @Override
    public String getValue() {
        return macAddress;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        // The message content is ignored; any message triggers a new read.
        macAddress = networkInfo.getNetworkMacAddress();
    }
}
