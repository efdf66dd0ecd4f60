/*
 * Enumerates installation outcomes, each paired with the numeric error code sent in the protocol
 * and a one-letter snapshot value. Several constants share a code, so a code alone does not
 * identify a single constant.
 */
package net.quaritor.mobicontrol.packager;

public enum PackageInstallationStatus {
    UNKNOWN(5, "D"),
    PENDING_INSTALL(5, "D"),
    OK(0, "I"),
    OK_NEEDS_RESTART(0, "I"),
    FILE_NOT_FOUND(5, "D"),
    FILE_FAILED(5, "D"),
    OUT_OF_STORAGE(5, "D"),
    INCOMPATIBILITY(9, "D"),
    ABORTED(13, "D"),
    TERMINATED(13, "D"),
    INVALID_PACKAGE(10, "D"),
    DEFFERED(99, "D"),
    APP_VERSION_DOWNGRADE(10, "D"),
    APK_FORMAT_NOT_CORRECT(10, "D");

    private final int protocolErrorCode;
    private final String snapshotValue;

    PackageInstallationStatus (final int error, String snapshotValue) {
        this.protocolErrorCode = error;
        this.snapshotValue = snapshotValue;
    }

    public int getProtocolErrorCode() {
        return protocolErrorCode;
    }

    /**
     * Returns the first constant in declaration order that has the code, so 5 maps to UNKNOWN, 0
     * to OK, 13 to ABORTED and 10 to INVALID_PACKAGE; an unmatched code gives defaultStatus.
     */
    public static PackageInstallationStatus fromInt(final int value, final PackageInstallationStatus defaultStatus) {
        for (PackageInstallationStatus status : PackageInstallationStatus.values()) {
            if (status.getProtocolErrorCode() == value) {
                return status;
            }
        }

        return defaultStatus;
    }

    public String getSnapshotValue() {
        return snapshotValue;
    }

    /**
     * True for OK and OK_NEEDS_RESTART, the two constants with code 0.
     */
    public boolean isSuccessful() {
        return protocolErrorCode == 0;
    }
}
