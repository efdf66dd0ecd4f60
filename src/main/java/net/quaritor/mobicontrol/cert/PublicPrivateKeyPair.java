/*
 * Holds a public key, a private key and a certificate together, and exposes the keys' encoded
 * bytes. Each byte accessor returns null when its key is null.
 */
package net.quaritor.mobicontrol.cert;

import java.security.PrivateKey;
import java.security.PublicKey;

public class PublicPrivateKeyPair {

    private final java.security.cert.Certificate certificate;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public PublicPrivateKeyPair(PublicKey publicKey, PrivateKey privateKey,
            java.security.cert.Certificate certificate) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public java.security.cert.Certificate getCertificate() {
        return certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Key.getEncoded may itself return null when the key does not support encoding, so callers
     * must handle null either way.
     */
    protected byte[] getPrivateKeyBytes() {
        byte[] privateKeyByte = null;
        if (privateKey != null) {
            privateKeyByte = privateKey.getEncoded();
        }
        return privateKeyByte;
    }

    protected byte[] getPublicKeyBytes() {
        byte[] publicKeyByte = null;
        if (publicKey != null) {
            publicKeyByte = publicKey.getEncoded();
        }
        return publicKeyByte;
    }
}
