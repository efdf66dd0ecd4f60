/*
 * Filters certificate usages. all() accepts every usage, while matches(u) accepts only that same
 * constant. An empty Optional stands for any usage, so isMatch then returns true for every input,
 * null included, and a specific matcher returns false for null.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

public final class CertificateUsageMatcher {

    private final Optional<CertificateUsage> certificateUsage;

    private CertificateUsageMatcher() {
            this.certificateUsage = Optional.absent();
    }

    private CertificateUsageMatcher(final CertificateUsage certificateUsage) {
            this.certificateUsage = Optional.of(certificateUsage);
    }

    public static CertificateUsageMatcher all() {
        return new CertificateUsageMatcher();
    }
    
    public static CertificateUsageMatcher matches(final CertificateUsage certificateUsage) {
            return new CertificateUsageMatcher(certificateUsage);
    }

    public boolean isMatch(final CertificateUsage certificateUsage) {
        if(this.certificateUsage.isPresent()) {
            return this.certificateUsage.get() == certificateUsage;
        }
        return true;
    }
}
