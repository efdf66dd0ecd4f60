package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * The Agent-side "StEnc" storage to hold the server state of the storage encryption settings.
 */
public class StorageEncryptionSettingsStorage extends BasePayloadStorage {

    /**
     * All keys below live in this one settings section.
     */
    public static final String ENCRYPTION_SECTION = "StEnc";

    /**
     * The policy_* keys hold whether encryption is required. The cmd_* keys hold the pending
     * StorageEncryptionAction.
     */
    static final String KEY_POLICY_INTERNAL = "policy_internal";
    static final String KEY_POLICY_EXTERNAL = "policy_external";
    static final String CMD_INTERNAL = "cmd_internal";
    static final String CMD_EXTERNAL = "cmd_external";

    static final StorageKey INTERNAL_POLICY = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, KEY_POLICY_INTERNAL);
    static final StorageKey EXTERNAL_POLICY = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, KEY_POLICY_EXTERNAL);
    static final StorageKey ENCRYPTION_CMD_INTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_INTERNAL);
    static final StorageKey ENCRYPTION_CMD_EXTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_EXTERNAL);
    /**
     * These two keys identify the payload the settings came from. removePayloadParams deletes
     * them.
     */
    static final StorageKey ENCRYPTION_PAYLOAD_TYPE_ID = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, "PayloadTypeId");
    static final StorageKey ENCRYPTION_PAYLOAD_ID = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, "PayloadId");

    @Inject
    public StorageEncryptionSettingsStorage(SettingsStorage storage) {
        super(ENCRYPTION_SECTION, storage);
    }
    /**
     * Store the internal storage state
     *
     * @param type Type of action to be performed on internal storage
     */

    public void setInternalPendingState(final StorageEncryptionAction type) {
        // The enum is stored in serialized form and read back by getInternalStorageAction.
        storage.setValue(ENCRYPTION_CMD_INTERNAL, StorageValue.fromStorageValueSerializable(type));
    }

    /**
     * Store the external storage state
     *
     * @param type Type of action to be performed on external storage
     */

    public void setExternalPendingState(final StorageEncryptionAction type) {
        storage.setValue(ENCRYPTION_CMD_EXTERNAL, StorageValue.fromStorageValueSerializable(type));
    }

    /**
     * Get the action need to be applied to internal storage
     *
     * @return The internal storage state got
     */
    public StorageEncryptionAction getInternalStorageAction() {
        // A missing or unreadable value becomes NONE, which the notification manager treats as
        // accepted.
        return storage.getValue(ENCRYPTION_CMD_INTERNAL).getStorageValueSerializable(StorageEncryptionAction.class).or(StorageEncryptionAction.NONE);
    }

    /**
     * Get the action need to be applied to external storage
     *
     * @return The external storage state got
     */
    public StorageEncryptionAction getExternalStorageAction() {
        // A missing or unreadable value becomes NONE, the same as for internal storage.
        return storage.getValue(ENCRYPTION_CMD_EXTERNAL).getStorageValueSerializable(StorageEncryptionAction.class).or(StorageEncryptionAction.NONE);
    }

    /**
     * Store the encryption required state for internal storage
     *
     * @param required The encryption required state for internal storage
     */
    public void setInternalEncryptionRequired(boolean required) {
        storage.setValue(INTERNAL_POLICY, StorageValue.fromBoolean(required));
    }

    /**
     * Store the encryption required state for external storage
     *
     * @param required The encryption required state for external storage
     */
    public void setExternalEncryptionRequired(boolean required) {
        storage.setValue(EXTERNAL_POLICY, StorageValue.fromBoolean(required));
    }

    /**
     * Store the containing payload's type ID
     *
     * @param payloadTypeId The containing payload's type ID to be stored
     */
    public void setPayloadTypeId(final int payloadTypeId) {
        storage.setValue(ENCRYPTION_PAYLOAD_TYPE_ID, StorageValue.fromInt(payloadTypeId));
    }

    /**
     * Store the containing payload's id
     *
     * @param payloadId The containing payload's id to be stored
     */
    public void setPayloadId(final String payloadId) {
        storage.setValue(ENCRYPTION_PAYLOAD_ID, StorageValue.fromString(payloadId));
    }

    /**
     * Only the payload identifiers are deleted. The policy and command keys stay in place.
     */
    public void removePayloadParams() {
        storage.deleteKey(ENCRYPTION_PAYLOAD_ID);
        storage.deleteKey(ENCRYPTION_PAYLOAD_TYPE_ID);
    }

    /**
     * Get the encryption required state for internal storage
     *
     * @return The encryption required state for internal storage
     */
    public boolean isInternalEncryptionRequired() {
        // A missing value reads as false, so without a stored policy no default-key check runs.
        return storage.getValue(INTERNAL_POLICY).getBoolean().or(false);
    }

    /**
     * Get the encryption required state for external storage
     *
     * @return The encryption required state for external storage
     */
    public boolean isExternalEncryptionRequired() {
        // A missing value reads as false.
        return storage.getValue(EXTERNAL_POLICY).getBoolean().or(false);
    }
}
