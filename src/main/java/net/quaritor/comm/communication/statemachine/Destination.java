/*
 * Non-instantiable holder of message-bus destination names used in connection handling, plus a
 * nested holder of action names.
 */
package net.quaritor.comm.communication.statemachine;

public final class Destination {
    public static final String CONNECTION_STATE_CHANGED = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";

    /**
     * The constant to post message to send device information to DS
     */
    public static final String SEND_DEVICE_INFO = "net.quaritor.mobicontrol.SEND_DEVICE_INFO";
    public static final String CONNECTION_ENROLLING = "net.quaritor.mobicontrol.CONNECTION_ENROLLING";

    private Destination() {
    }

    /**
     * Action names, kept separate from the destination strings; this class cannot be instantiated
     * either.
     */
    public static final class Actions {
        public static final String PARTIAL_SNAPSHOT = "partial_snapshot";

        private Actions() {
        }
    }
}
