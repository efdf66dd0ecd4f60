/*
 * Warns when internal storage is encrypted with the default key. It sends a custom-message event
 * at WARN level over the message bus, with the text taken from a system string.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

public class EncryptionDefaultKeyNotifier {
    private final InternalEncryptionManager internalEncryptionManager;
    private final MessageBus messageBus;
    private final DsMessageMaker dsMessageMaker;
    private final StringRetriever stringRetriever;

    @Inject
    public EncryptionDefaultKeyNotifier(MessageBus messageBus, DsMessageMaker dsMessageMaker, StringRetriever stringRetriever, InternalEncryptionManager internalEncryptionManager) {
        this.internalEncryptionManager = internalEncryptionManager;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
    }

    public void notifyUserIfDefaultKey() {
        // Nothing is sent when the key is not the default. Each call checks again and sends a
        // fresh warning, so repeated calls can repeat the message.
        if (internalEncryptionManager.isInternalStorageEncryptedWithDefaultKey()) {
            messageBus.sendMessageSilently(dsMessageMaker.make(getDSNotificationString(), McEvent.CUSTOM_MESSAGE, LogLevel.WARN));
        }
    }

    private String getDSNotificationString() {
        return stringRetriever.getSystemString(SystemString.DEFAULT_KEY_USED_FOR_ENCRYPTION);
    }
}
