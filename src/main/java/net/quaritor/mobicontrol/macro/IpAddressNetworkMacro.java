package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * %ipaddress%: the IP address of the primary connection, of the connection's address type, read again on every network message.
 */
public class IpAddressNetworkMacro extends NetworkMacroItemListener {
    private final NetworkInfo networkInfo;
    private String ipAddress;

    @Inject
    public IpAddressNetworkMacro(final NetworkInfo networkInfo) {
        super("ipaddress");
        this.networkInfo = networkInfo;
        ipAddress = "";
    }

    @Override
    public String getValue() {
        return ipAddress;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        ipAddress = networkInfo.getIpAddress(networkInfo.getIpAddressType());
    }
}
