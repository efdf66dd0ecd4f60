package net.quaritor.comm.communication;

/**
 * Comm agent listener.
 */
public interface CommunicationManagerListener {

     /**
      * This is the listener method to be called when device config message was received from the server
      */
     void onDeviceConfigMessageReceived();
}
