/*
 * Message bus listener subscribed to the two package broadcast destinations. Each received message
 * is resent to the matching package destination with its extra data unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * Passes Android's package added and removed broadcasts on as the agent's PACKAGE_INSTALLED and
 * PACKAGE_UNINSTALLED messages, with the same extras (package name, replacing flag).
 */
@Subscribe({
        @To(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED),
        @To(Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED)
})
public class PackageBroadcastForwarder implements MessageListener {
    private final MessageBus messageBus;

    @Inject
    public PackageBroadcastForwarder(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void receive(final Message message) {
        // Anything not addressed to the installed broadcast maps to uninstalled; this holds only
        // because the subscription lists just these two destinations.
        final String destination = message.isSameDestination(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED)
                ? Messages.Destinations.PACKAGE_INSTALLED
                : Messages.Destinations.PACKAGE_UNINSTALLED;
        // The extras are passed on as they came, so receivers read the same package name and
        // replacing flag.
        messageBus.sendMessageSilently(Message.forDestinationAndData(destination, message.getExtraData()));
    }
}
