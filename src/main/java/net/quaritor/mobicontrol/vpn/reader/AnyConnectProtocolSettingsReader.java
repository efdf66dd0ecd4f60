package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.AnyConnectProtocolSettings;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads AnyConnect VPN profile.
 * Currently doesn't have any specific settings except for those in the base class
 */
public class AnyConnectProtocolSettingsReader implements VpnProtocolSettingsReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(AnyConnectProtocolSettingsReader.class);

    @Override
    public VpnProtocolSettings read(int index) {
        LOGGER.info("read index: {}", index);
        // Ignores the index apart from logging it. No AnyConnect-specific keys are read, so each
        // call returns a new settings object.
        return new AnyConnectProtocolSettings();
    }
}
