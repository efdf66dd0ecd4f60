package net.quaritor.comm.communication;

/**
 * An interface to connect to the MobiControl server.
 */
public interface CommunicationManager {

    /**
     * Stops further attempts to connect to the server.
     *
     * @param stopConnect if true no further attempts to connect to the server will be made.
     */
    void setStopConnect(boolean stopConnect);

    /**
     * Starts connection attempts to the server.
     */
    void connect();

    /**
     * Check if there is an active connection to the server or not.
     *
     * @return true if connected, false otherwise.
     */
    boolean isConnected();

    /**
     * Disconnects from the server.
     */
    void disconnect();

    /**
     * Adds a listener to communication manager to be notified in compliance with the registered conditions.
     * @param communicationManagerListener communication manager listener.
     */
    void addListener(CommunicationManagerListener communicationManagerListener);

    /**
     * Removes a listener from communication manager
     * @param communicationManagerListener communication manager listener
     */
    void removeListener(CommunicationManagerListener communicationManagerListener);

    /**
     * Setter that will be called by CommunicationManager when received device config message
     * @param deviceConfigMessageReceived flag informing about receiving message or not.
     * true means that device config message was received, false otherwise.
     */
    void setDeviceConfigMessageReceived(boolean deviceConfigMessageReceived);

    /**
     * Checks whether the device config message was received by Communication Manager
     * @return true if the device config message was received, false otherwise
     */
    boolean isDeviceConfigMessageReceived();

    /**
     * Checks whether the device is in disconnected state
     * @return true is the device is in disconnected state, false otherwise
     */
    boolean isDisconnected();
}
