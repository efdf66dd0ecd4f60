/*
 * Watches the /system/xbin folder for a file named su being created or moved in, and on each such
 * event posts a SEND_DEVICE_INFO message on the bus so a device snapshot with root status is sent
 * again. The watcher is built once in the constructor with the send method as its callback.
 * startWatching and stopWatching only pass through to it, so callers decide when events can
 * arrive.
 */
package net.quaritor.mobicontrol.device.security;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.FileCreatedOrMovedToWatcher;
import net.quaritor.mobicontrol.device.FileCreatedOrMovedToWatcherFactory;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootFileObserver {
    private static final String SU_BINARY_FOLDER = "/system/xbin";
    private static final String SU_BINARY = "su";

    private static final Logger LOGGER = LoggerFactory.getLogger(RootFileObserver.class);

    private final FileCreatedOrMovedToWatcher fileCreatedOrMovedToWatcher;
    private final MessageBus messageBus;

    @Inject
    public RootFileObserver(FileCreatedOrMovedToWatcherFactory watcherFactory, MessageBus messageBus) {
        // The watcher is fixed to the su name in /system/xbin for the life of this object.
        this.fileCreatedOrMovedToWatcher = watcherFactory.get(SU_BINARY_FOLDER, SU_BINARY, this::sendDeviceInfoMessage);
        this.messageBus = messageBus;
    }

    public void startWatching() {
        fileCreatedOrMovedToWatcher.startWatching();
    }

    public void stopWatching() {
        fileCreatedOrMovedToWatcher.stopWatching();
    }

    /**
     * Triggering Device Snapshot Report for checking root status
     */
    private void sendDeviceInfoMessage() {
        LOGGER.debug("[onEvent] - possible device rooting occurred, send snapshot to DS");

        Message message = Message.forDestination("net.quaritor.mobicontrol.SEND_DEVICE_INFO");

        messageBus.sendMessageSilently(message);
    }
}
