package net.quaritor.mobicontrol.signature;

/**
 * Detect certificate from package.
 */
public interface CertificateDetector {
    /**
     * Obtain signature hash of a package.
     * @param packageName the name of the package
     * @return the hash of signature
     * @throws SignatureNotFoundException not able to obtain the signature
     */
    String getSignatureHash(String packageName) throws SignatureNotFoundException;
}
