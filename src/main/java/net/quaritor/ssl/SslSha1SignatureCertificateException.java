package net.quaritor.ssl;

import java.security.cert.CertificateException;

/**
 * Rejects a certificate chain that is signed with the deprecated SHA-1 algorithm.
 */
public class SslSha1SignatureCertificateException extends CertificateException {

    public SslSha1SignatureCertificateException(final String message) {
        super(message);
    }
}
