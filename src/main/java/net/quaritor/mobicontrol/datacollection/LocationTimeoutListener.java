/*
 * Handles two message-bus destinations for location settings. On device ready it reads the
 * "settings" string from the message extras as key-value text and stores its LocateTimeout integer
 * as the location timeout. On agent wipe it clears the location storage.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Listens to device ready and agent wipe messages and updates location storage values.
 */
@Subscribe({
        // The subscription has to list both destinations, because receive only acts on these two
        // and ignores any other message.
        @To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        @To("net.quaritor.mobicontrol.agentWipe")
})
public class LocationTimeoutListener implements MessageListener {

    private final LocationStorage storage;

    @Inject
    public LocationTimeoutListener(LocationStorage storage) {
        this.storage = storage;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // Destinations are checked in turn, so a message matching neither one leaves storage
        // untouched.
        if (message.isSameDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            updateStorageFromMessage(message);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {
            storage.clean();
        }
    }

    private void updateStorageFromMessage(Message message) {
        // The whole settings string is parsed each time, and only its LocateTimeout entry is used.
        final KeyValueString keyValueString = new KeyValueString(message.getExtraData().getString("settings"));
        final Integer timeout = keyValueString.getInt("LocateTimeout");
        storage.setLocationTimeout(timeout);
    }
}
