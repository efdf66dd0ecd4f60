package net.quaritor.mobicontrol.geofence;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;

/**
 * Utility class to support geofence MessageBus communication.
 */
public final class GeofenceMessages {
    /**
     * Receivers read the fence id and position from the message data under the EXTRA_ keys below.
     */
    public static final String FENCE_CHANGED_EVENT = "net.quaritor.mobicontrol.geofence.CHANGE";

    public static final String EXTRA_FENCE_ID = "fenceId";
    public static final String EXTRA_FENCE_POSITION = "fencePosition";

    private GeofenceMessages() {
    }

    /**
     * @param id       fence id
     * @param position fence position
     * @return the fence change message
     */
    public static Message createGeofenceChangeEvent(int id, int position) {
        MessageData args = new MessageData();
        args.putInt(EXTRA_FENCE_ID, id);
        args.putInt(EXTRA_FENCE_POSITION, position);

        return new Message(FENCE_CHANGED_EVENT, null, args);
    }
}
