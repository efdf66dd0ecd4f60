/*
 * An X509TrustManager whose checks never throw, so every chain passes, and which reports no
 * accepted issuers.
 */
package net.quaritor.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every client and server certificate chain.
 */
public class PermissiveTrustManager implements X509TrustManager {
    /**
     * One shared empty array is returned on each call instead of null.
     */
    private static final X509Certificate[] NO_ISSUERS = new X509Certificate[0];

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return NO_ISSUERS;
    }
}
