package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;

/**
 * Tells the bus about a package, its name under the "package_name" extra that the broadcast receiver uses too.
 */
public class PackageNotificationSender {
    static final String PACKAGE_NAME = "package_name";

    private final MessageBus messageBus;

    @Inject
    public PackageNotificationSender(final MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    public void sendPackageNotification(final String destination, final String packageName) {
        final MessageData data = new MessageData();
        data.putString(PACKAGE_NAME, packageName);
        messageBus.sendMessageSilently(Message.forDestinationAndData(destination, data));
    }
}
