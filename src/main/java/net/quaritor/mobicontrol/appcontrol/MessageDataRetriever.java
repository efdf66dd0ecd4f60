/*
 * Declares extraction of changed component names from a bus message.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.messagebus.Message;

public interface MessageDataRetriever {
    String[] getChangedComponents(Message message);
}
