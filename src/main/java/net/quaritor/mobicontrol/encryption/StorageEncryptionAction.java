package net.quaritor.mobicontrol.encryption;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

public enum StorageEncryptionAction {
    /**
     * No action required
     */
    NONE,

    /**
     * Storage needs to be encrypted
     */
    ENCRYPT,

    /**
     * Storage needs to be decrypted
     */
    DECRYPT;

    /**
     * The result is an Optional, so callers must handle a name that matches no constant.
     */
    public static Optional<StorageEncryptionAction> forName(String str){
       return EnumUtils.forName(StorageEncryptionAction.class, str);
    }
}
