package net.quaritor.ssl;

import java.security.cert.X509Certificate;

/**
 * Asks the user whether to trust a certificate chain that the agent's stores do not trust.
 */
public interface TrustDialogManager {
    /**
     * @param certVerifier checks the chain's dates, for what the dialog says
     * @param chain        the peer's chain; its first certificate is the one the user accepts
     * @param host         the peer's host
     * @param listener     receives the user's answer
     */
    void displayDialog(CertVerifier certVerifier, X509Certificate[] chain, String host, TrustDialogActionListener listener);
}
