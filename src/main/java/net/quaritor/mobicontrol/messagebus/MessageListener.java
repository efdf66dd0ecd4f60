/*
 * Receives bus messages; a thrown MessageListenerException marks that delivery as failed.
 */
package net.quaritor.mobicontrol.messagebus;

public interface MessageListener {

    void receive(Message message) throws MessageListenerException;
}
