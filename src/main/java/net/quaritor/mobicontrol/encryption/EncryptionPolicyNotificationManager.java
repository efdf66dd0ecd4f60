/*
 * Turns the stored internal and external encryption actions into ENCRYPTION pending-action
 * notifications and keeps them current. updatePolicyNotification first removes every existing
 * notification and cancels polling, then checks each storage. The stored action must be ENCRYPT,
 * and the manager must report encryption as supported and not yet done. Internal storage also
 * starts a repeating check on the shared StorageEncryptionScheduledTaskHelper, which posts an
 * UPDATE_ENCRYPTION_STATUS message once the storage reads as encrypted. Internal notifications
 * keep their priority; external ones are raised by one so internal ones are shown first.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class EncryptionPolicyNotificationManager extends BaseNotificationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptionPolicyNotificationManager.class);

    /**
     * Keys under which createMessage stores the two boolean flags in the pending action's message
     * data.
     */
    public static final String IS_ENCRYPT = "isEncrypt";
    public static final String IS_INTERNAL_STORAGE = "isInternalStorage";
    /**
     * Fixed delay in milliseconds between runs of the internal-storage check, passed to
     * scheduleTask.
     */
    private static final int POLL_PERIOD = 1000;

    private final DeviceManager deviceManager;
    private final ExternalEncryptionManager externalEncryptionManager;
    private final InternalEncryptionManager internalEncryptionManager;
    private final StorageEncryptionSettingsStorage storage;
    private final StorageEncryptionScheduledTaskHelper storageEncryptionScheduledTaskHelper;
    private final EncryptionDefaultKeyNotifier encryptionDefaultKeyNotifier;
    private final StringRetriever stringRetriever;
    private final MessageBus messageBus;

    /**
     * Instantiates a new Encryption policy notification manager.
     *
     * @param stringRetriever                    the string retriever
     * @param storage                            the storage
     * @param pendingActionManager               the pending action manager
     * @param deviceManager                      the device manager
     * @param messageBus                         the message bus implementation
     * @param externalEncryptionManager          the external encryption manager
     * @param internalEncryptionManager          the internal encryption manager
     * @param storageEncryptionScheduledTaskHelper the task helper
     * @param encryptionDefaultKeyNotifier       notifier that will be used to display notification when default key is used
     */
    @Inject
    public EncryptionPolicyNotificationManager(
            final StringRetriever stringRetriever,
            final StorageEncryptionSettingsStorage storage,
            final PendingActionManager pendingActionManager,
            final DeviceManager deviceManager,
            final MessageBus messageBus,
            final ExternalEncryptionManager externalEncryptionManager,
            final InternalEncryptionManager internalEncryptionManager,
            final StorageEncryptionScheduledTaskHelper storageEncryptionScheduledTaskHelper,
            final EncryptionDefaultKeyNotifier encryptionDefaultKeyNotifier) {
        super(pendingActionManager);
        this.deviceManager = deviceManager;
        this.externalEncryptionManager = externalEncryptionManager;
        this.internalEncryptionManager = internalEncryptionManager;
        this.storage = storage;
        this.storageEncryptionScheduledTaskHelper = storageEncryptionScheduledTaskHelper;
        this.encryptionDefaultKeyNotifier = encryptionDefaultKeyNotifier;
        this.stringRetriever = stringRetriever;
        this.messageBus = messageBus;
    }

    /**
     * Updates encryption policy notification.
     *
     * @return true if a notification was created
     */
    public synchronized boolean updatePolicyNotification() {
        // Clearing first makes every call rebuild the notifications from scratch, so repeated
        // calls never stack duplicate ENCRYPTION actions and never leave an old polling task
        // running.
        removeNotifications();
        boolean isInternalNotificationCreated = false;
        boolean isExternalNotificationCreated = false;

        // A missing stored action reads as NONE, which counts as accepted. With NONE and the
        // stored internal policy required, only the default-key notifier is called.
        if (!isInternalPolicyAccepted()) {
            isInternalNotificationCreated = updateNotificationForInternalStorage();
        } else if (storage.isInternalEncryptionRequired()) {
            encryptionDefaultKeyNotifier.notifyUserIfDefaultKey();
        }
        // External handling does not depend on the internal branch; both can add a notification in
        // the same call, giving two ENCRYPTION actions.
        if (!isExternalPolicyAccepted()) {
            isExternalNotificationCreated = updateNotificationForExternalStorage();
        }

        // Runs after all deletes and adds, so the refresh sees the final set of ENCRYPTION
        // actions.
        getPendingActionManager().refreshNotificationStatus();
        return isInternalNotificationCreated || isExternalNotificationCreated;
    }

    /**
     * On agent wipe only the polling task is cancelled; existing pending actions are not deleted
     * here.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        disableNaggerPolling();
    }

    private boolean updateNotificationForExternalStorage() {
        // Absent external storage is only logged and yields false, whatever action is stored.
        if (deviceManager.isExternalStoragePresent()) {
            // A DECRYPT action, or ENCRYPT on unsupported or already encrypted storage, adds
            // nothing and returns false.
            if (storage.getExternalStorageAction() == StorageEncryptionAction.ENCRYPT && isExternalEncryptionRequired()) {
                getPendingActionManager().add(createPendingAction(true, false));
                return true;
            }
        } else {
            LOGGER.info("No external storage present");
        }

        return false;
    }

    private boolean updateNotificationForInternalStorage() {
        // Same gate as the external case, with no presence check; only ENCRYPT on supported,
        // unencrypted storage adds the action and starts polling.
        if (storage.getInternalStorageAction() == StorageEncryptionAction.ENCRYPT && isInternalEncryptionRequired()) {
            getPendingActionManager().add(createPendingAction(true, true));
            // schedule checker
            storageEncryptionScheduledTaskHelper.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    // Runs first with no delay and then every POLL_PERIOD ms. While storage is
                    // unencrypted it does nothing. Once encrypted, it sends the success message on
                    // every run until disableNaggerPolling cancels the task.
                    if (internalEncryptionManager.isInternalStorageEncrypted()) {
                        MessageData messageData = new MessageData();
                        messageData.put("status", FeatureConfigurationStatus.SUCCESS);
                        messageData.put("storageType", StorageType.INTERNAL_MEMORY);

                        // Sent with an empty second argument; the status and storage type travel
                        // in the message data.
                        final Message message = new Message("net.quaritor.mobicontrol.UPDATE_ENCRYPTION_STATUS", "", messageData);
                        messageBus.sendMessageSilently(message);
                    }
                }
            }, POLL_PERIOD);

            return true;
        }

        return false;
    }

    /**
     * Removes any outstanding encryption policy notifications.
     */
    public void removeNotifications() {
        // Cancels polling before deleting, so the internal checker stops together with its
        // notification.
        disableNaggerPolling();
        getPendingActionManager().deleteByType(PendingActionType.ENCRYPTION);
        LOGGER.debug("Removed encryption notifications");
    }

    @VisibleForTesting
    void disableNaggerPolling() {
        storageEncryptionScheduledTaskHelper.disableTask();
    }

    private boolean isExternalEncryptionRequired() {
        // Both manager calls are always made; the result is true only when encryption is supported
        // and the storage is not yet encrypted.
        boolean isStorageEncrypted = externalEncryptionManager.isExternalStorageEncrypted();
        return externalEncryptionManager.isExternalStorageEncryptionSupported() && !isStorageEncrypted;
    }

    private boolean isInternalEncryptionRequired() {
        boolean isStorageEncrypted = internalEncryptionManager.isInternalStorageEncrypted();
        return internalEncryptionManager.isInternalStorageEncryptionSupported() && !isStorageEncrypted;
    }

    /**
     * True only for NONE; ENCRYPT and DECRYPT both count as pending.
     */
    private boolean isInternalPolicyAccepted() {
        final StorageEncryptionAction action = storage.getInternalStorageAction();
        LOGGER.debug("Checking if storage encryption policy {internal={}} was accepted...", action);
        boolean status = action == StorageEncryptionAction.NONE;
        LOGGER.debug("Internal storage encryption is {}.", status ? "not pending" : "pending");
        return status;
    }

    private boolean isExternalPolicyAccepted() {
        final StorageEncryptionAction action = storage.getExternalStorageAction();
        LOGGER.debug("Checking if storage encryption policy {external={}} was accepted...", action);
        boolean isNone = action == StorageEncryptionAction.NONE;
        LOGGER.debug("External storage encryption is {}.", isNone ? "not pending" : "pending");
        return isNone;
    }

    private PendingAction createPendingAction(boolean isEncrypt, boolean isInternalStorage) {
        final Message message = createMessage(isEncrypt, isInternalStorage);
        // Chooses the word inserted into the description, then the internal or external
        // description text; the title is the same for both.
        final String operation = (isEncrypt) ?
                stringRetriever.getSystemString(SystemString.ENCRYPTED) :
                stringRetriever.getSystemString(SystemString.DECRYPTED);
        final String description = (isInternalStorage) ?
                stringRetriever.getSystemString(SystemString.PENDING_ENCRYPTION_POLICY_INTERNAL_DESCRIPTION, operation) :
                stringRetriever.getSystemString(SystemString.PENDING_ENCRYPTION_POLICY_EXTERNAL_DESCRIPTION, operation);
        final String title = stringRetriever.getSystemString(SystemString.PENDING_ENCRYPTION_POLICY);
        PendingAction action = new PendingAction(PendingActionType.ENCRYPTION, title,
                description, message);

        // Applied after construction, so an external action ends one above the default priority:
        // if getPriority returns 5, it is set to 6, while internal stays 5.
        decreasePriorityIfExternalStorage(isInternalStorage, action);

        LOGGER.debug("Created pending encryption, action={}", action);
        return action;
    }

    private static void decreasePriorityIfExternalStorage(boolean isInternalStorage, PendingAction action) {
        final int priority = action.getPriority();
        //if external storage - decrease a priority to show internal storage notifications first
        action.modifyPriority((isInternalStorage) ? priority : priority + 1);
    }

    private static Message createMessage(boolean isEncrypt, boolean isInternalStorage) {
        MessageData messageData = new MessageData();
        messageData.putBoolean(IS_ENCRYPT, isEncrypt);
        messageData.putBoolean(IS_INTERNAL_STORAGE, isInternalStorage);

        // The message carries the two flags under IS_ENCRYPT and IS_INTERNAL_STORAGE with the
        // action "apply", to be sent when the pending action is carried out.
        return new Message("net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION", "apply", messageData);
    }

}
