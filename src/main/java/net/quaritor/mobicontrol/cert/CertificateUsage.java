/*
 * Lists the purposes a certificate can serve, each with a fixed integer code. fromInteger maps a
 * code back to its constant, so 1 gives USAGE_WIFI, and it returns absent for an unknown code such
 * as 3.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

public enum CertificateUsage {
    USAGE_VPN_AND_APPS(0),
    USAGE_WIFI(1),
    USAGE_EMAIL(2);

    private final int value;

    CertificateUsage(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Optional<CertificateUsage> fromInteger(final int value) {
        for(CertificateUsage u : CertificateUsage.values()) {
            if(u.getValue() == value) {
                return Optional.of(u);
            }
        }
        return Optional.absent();
    }
}
