/*
 * A base class that subscribes macro items to post-startup and SIM-state-change messages on the
 * message bus. Subclasses pass their identifier and supply the listener handling.
 */
package net.quaritor.mobicontrol.macro;

import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

@Subscribe({
        @To("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.SIM_STATE_CHANGED") })
public abstract class SimStateMacroItemListener extends MacroItem implements MessageListener {

    protected SimStateMacroItemListener(final String identifier) {
        super(identifier);
    }
}
