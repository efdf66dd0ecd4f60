package net.quaritor.mobicontrol.util;

/**
 * Provides information on storage encryption capabilities
 */
public interface StorageEncryptionStatusRetriever {

    /**
     * Provide device storage encryption status
     * @return { @link android.app.admin.DevicePolicyManager.EncryptionStatus }
     */
    int getStorageEncryptionStatus();
}
