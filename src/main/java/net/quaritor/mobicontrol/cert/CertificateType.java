/*
 * Lists certificate formats by name. fromString matches names case-insensitively, so "pkcs12"
 * gives PKCS12, and it returns UNKNOWN for anything unmatched, null included.
 */
package net.quaritor.mobicontrol.cert;

public enum CertificateType {
    UNKNOWN(""),
    CERT("CERT"),
    PKCS12("PKCS12");

    private final String typeName;

    CertificateType(final String name) {
        this.typeName = name;
    }

    public String asString() {
        return typeName;
    }

    public static CertificateType fromString(final String typeName) {
        for (CertificateType certType : values()) {
            if (certType.asString().equalsIgnoreCase(typeName)) {
                return certType;
            }
        }
        return UNKNOWN;
    }
}
