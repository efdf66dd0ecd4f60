/*
 * Non-instantiable holder of action names and a server key for state machine events.
 */
package net.quaritor.comm.communication.statemachine;

public final class StateMachineEventArgs {
    public static final String ACTION_CONNECTED = "connected";
    public static final String SERVER_KEY = "Server";
    public static final String ACTION_CONNECTING = "connecting";
    public static final String ACTION_DISCONNECTED = "disconnected";

    private StateMachineEventArgs() {
    }
}
