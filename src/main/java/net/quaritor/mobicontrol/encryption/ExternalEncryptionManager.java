package net.quaritor.mobicontrol.encryption;

/**
 * Callers treat external encryption as required only when it is supported and the storage is not
 * already encrypted. Reporting unsupported therefore suppresses every external notification.
 */
public interface ExternalEncryptionManager {
    /**
     * <p>Returns state of the External Storage Encryption.</p>
     * @return true if the External Storage is encrypted.
     */
    boolean isExternalStorageEncrypted();

    /**
     * <p>Method returns if it is supported to get the state of the External Storage encryption.</p>
     * @return true if it is supported to get the state of External Storage encryption
     */
    boolean isExternalStorageEncryptionSupported();

    /**
     * <p>Enable or disable External Storage encryption.</p>
     * @param enable true/false to enable/disable encryption respectively.
     * @throws EncryptionException if encryption failed.
     */
    @SuppressWarnings("UnusedDeclaration")
    void setExternalStorageEncryption(boolean enable) throws EncryptionException;
}
