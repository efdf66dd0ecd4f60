package net.quaritor.mobicontrol.encryption;

/**
 * This class will return default values and will not support any encryption functionality.
 */
@Deprecated
public class GenericInternalEncryptionManager implements InternalEncryptionManager {

    @Override
    public boolean isInternalStorageEncrypted() {
        return false;
    }

    @Override
    public boolean isInternalStorageEncryptedWithDefaultKey() {
        return false;
    }

    @Override
    public boolean isInternalStorageEncryptionSupported() {
        return false;
    }

    /**
     * The request is ignored without throwing. Since support is false, no internal notification is
     * created.
     */
    @Override
    public void setInternalStorageEncryption(final boolean enable) {
    }
}
