/*
 * Stores a certificate's raw bytes and password by its metadata, for later read-back or bulk
 * clearing.
 */
package net.quaritor.mobicontrol.cert;

public interface CertificateDataStorage {
    void storeData(CertificateMetadata metadata, byte[] data, String password);

    byte[] getData(CertificateMetadata metadata);

    String getPassword(CertificateMetadata metadata);

    void clear();
}
