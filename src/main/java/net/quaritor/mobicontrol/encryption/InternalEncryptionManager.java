package net.quaritor.mobicontrol.encryption;

/**
 * isInternalStorageEncrypted is also called from the notification manager's scheduled poll task,
 * so it runs on an executor thread every second.
 */
public interface InternalEncryptionManager {

    /**
     * <p>Returns state of the Internal Storage Encryption.</p>
     *
     * @return true if the Internal Storage is encrypted.
     */
    boolean isInternalStorageEncrypted();

    /**
     * <p>Returns state of the Internal Storage Encryption.</p>
     *
     * @return true if the Internal Storage is encrypted with default key.
     */
    boolean isInternalStorageEncryptedWithDefaultKey();

    /**
     * <p>Method returns if it is supported to get the state of the Internal Storage encryption.</p>
     *
     * @return true if it is supported to get the state of Internal Storage encryption.
     */
    boolean isInternalStorageEncryptionSupported();

    /**
     * <p>Enable or disable Internal Storage encryption.</p>
     *
     * @param enable true/false to enable/disable encryption respectively.
     * @throws EncryptionException if encryption failed.
     */
    @SuppressWarnings("UnusedDeclaration")
    void setInternalStorageEncryption(boolean enable) throws EncryptionException;
}
