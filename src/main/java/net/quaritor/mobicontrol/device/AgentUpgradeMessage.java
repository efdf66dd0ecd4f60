/*
 * Builds the message-bus message announcing an agent upgrade, carrying the stored and current
 * version numbers as ints under the two public keys so receivers can read them back.
 */
package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;

public final class AgentUpgradeMessage {

    public static final String STORED_VERSION = "storedVersion";
    public static final String CURRENT_VERSION = "currentVersion";

    private AgentUpgradeMessage() {

    }

    public static Message create(int storedVersion, int currentVersion) {
        MessageData messageData = new MessageData();
        messageData.putInt(STORED_VERSION, storedVersion);
        messageData.putInt(CURRENT_VERSION, currentVersion);

        return new Message("net.quaritor.mobicontrol.AGENT_UPGRADED", null, messageData);
    }
}
