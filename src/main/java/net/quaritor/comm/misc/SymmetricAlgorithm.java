package net.quaritor.comm.misc;

import net.quaritor.mobicontrol.encryption.EncryptionException;

/**
 * A symmetric cipher whose key is derived from base data set beforehand.
 */
public interface SymmetricAlgorithm {
    byte[] encrypt(byte[] data) throws EncryptionException;

    byte[] decrypt(byte[] data) throws EncryptionException;

    byte[] encrypt(SotiDataBuffer message) throws EncryptionException;

    void setBaseData(byte[] baseData);
}
