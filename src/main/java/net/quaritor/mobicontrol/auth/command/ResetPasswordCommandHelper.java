/*
 * Supports the reset-password command in two ways: it decides from DevicePolicyManager's storage
 * encryption status whether the device counts as encrypted, and it sends localised custom-message
 * events to the server over the message bus. The class keeps no state besides its injected
 * services, so its methods can be called in any order.
 */
package net.quaritor.mobicontrol.auth.command;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

/**
 * What the reset-password command asks of the device and tells the server.
 */
public class ResetPasswordCommandHelper {
    private final DevicePolicyManager devicePolicyManager;
    private final MessageBus messageBus;
    private final DsMessageMaker dsMessageMaker;
    private final StringRetriever stringRetriever;

    @Inject
    ResetPasswordCommandHelper(final Context context,
                               final MessageBus messageBus,
                               final DsMessageMaker dsMessageMaker,
                               final StringRetriever stringRetriever) {
        // Looked up once at construction; every encryption check reuses this service.
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
    }

    public boolean isDeviceEncrypted() {
        final int status = devicePolicyManager.getStorageEncryptionStatus();
        // Only the three active states count as encrypted. Inactive, unsupported and activating
        // statuses all return false.
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;
    }

    public void sendUnlockNotAllowedMessage() {
        // Marked WARN, unlike the unlocked message below, which uses the make overload that takes
        // no log level.
        messageBus.sendMessageSilently(dsMessageMaker.make(
                stringRetriever.getSystemString(SystemString.UNLOCK_NOT_ALLOWED_DEVICE_ENCRYPTED), McEvent.CUSTOM_MESSAGE, LogLevel.WARN));
    }

    /**
     * Without an explicit level, the level is whatever DsMessageMaker applies by default for this
     * overload.
     */
    public void logDeviceUnlocked() {
        messageBus.sendMessageSilently(dsMessageMaker.make(
                stringRetriever.getSystemString(SystemString.DEVICE_UNLOCKED), McEvent.CUSTOM_MESSAGE));
    }
}
