/*
 * Reports external storage as neither encrypted nor supported and only logs set requests, so the
 * notification manager's external check never asks for encryption.
 */
package net.quaritor.mobicontrol.encryption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will return default values and will not support any encryption functionality.
 */
public class GenericExternalEncryptionManager implements ExternalEncryptionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericExternalEncryptionManager.class);

    @Override
    public boolean isExternalStorageEncrypted() {
        return false;
    }

    @Override
    public boolean isExternalStorageEncryptionSupported() {
        return false;
    }

    @Override
    public void setExternalStorageEncryption(final boolean enable) {
        // Ignores the requested direction and throws nothing, so callers never see
        // EncryptionException from this implementation.
        LOGGER.debug("Managed Encryption/Decryption on this device is not supported");
    }

}
