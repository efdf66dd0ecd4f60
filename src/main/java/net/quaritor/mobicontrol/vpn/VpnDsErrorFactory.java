/*
 * Formats VPN outcomes for the server: a fixed failure text, plus messages built by DsMessageMaker
 * with an event type and a log level.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.Message;

/**
 * Builds the server messages and texts the VPN processor reports.
 */
public class VpnDsErrorFactory {
    private final DsMessageMaker dsMessageMaker;

    @Inject
    public VpnDsErrorFactory(final DsMessageMaker dsMessageMaker) {
        this.dsMessageMaker = dsMessageMaker;
    }

    /**
     * A plain string with no profile detail, unlike the overload below.
     */
    public String createVpnExceptionMessage() {
        return "Failed to apply VPN settings";
    }

    public Message createVpnExceptionMessage(final String profileName, final String reason) {
        // Sent as DEVICE_ERROR at ERROR level; for example, profile "Office" with reason "timeout"
        // gives "Failed to configure VPN profile {name=Office, reason=timeout}".
        return dsMessageMaker.make(String.format("Failed to configure VPN profile {name=%s, reason=%s}", profileName, reason),
                McEvent.DEVICE_ERROR, LogLevel.ERROR);
    }

    public Message createVpnCreatedMessage(final VpnProfile profile) {
        // Success goes out as CUSTOM_MESSAGE at INFO level.
        return dsMessageMaker.make(String.format("VPN profile {name=%s} configured", profile.getProfileName()),
                McEvent.CUSTOM_MESSAGE, LogLevel.INFO);
    }
}
