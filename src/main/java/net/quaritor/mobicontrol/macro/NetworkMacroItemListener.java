/*
 * A base class for macro items that subscribes them to connection-state, post-startup,
 * network-change, RSSI-change and Wi-Fi-state messages on the message bus. Subclasses pass their
 * identifier and supply both the value and the MessageListener handling.
 */
package net.quaritor.mobicontrol.macro;

import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * Base class for Macro items that must be updated when network state changes
 */
@Subscribe({
        @To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @To("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION") })
public abstract class NetworkMacroItemListener extends MacroItem implements MessageListener {

    protected NetworkMacroItemListener(final String identifier) {
        super(identifier);
    }
}
