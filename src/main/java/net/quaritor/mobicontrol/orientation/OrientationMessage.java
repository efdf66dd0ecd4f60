/*
 * Builds message-bus messages reporting a configuration change. fromOrientation stores the given
 * orientation int under the "orientation" key and addresses the message to the lifecycle
 * configuration-changed destination with an empty action string.
 */
package net.quaritor.mobicontrol.orientation;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;

public final class OrientationMessage {

    static final String LIFECYCLE_CONFIGURATION_CHANGED = "net.quaritor.mobicontrol.lifecycle.configuration_changed";

    static final String ORIENTATION = "orientation";

    private OrientationMessage() {
        // don't instantiate
    }

    public static Message fromOrientation(final int orientation) {
        final MessageData messageData = new MessageData();
        messageData.putInt(ORIENTATION, orientation);
        return Message.forDestinationAndAction(
                LIFECYCLE_CONFIGURATION_CHANGED,
                "",
                messageData
        );
    }
}
