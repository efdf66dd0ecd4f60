package net.quaritor.mobicontrol.reporting;

/**
 * Enumeration for payload feature status
 */
public enum FeatureReportStatus {
    /**
     * Report is waiting for a defined feature status
     */
    PENDING(0),

    /**
     * Report is ready to be sent to the server
     */
    READY_TO_SEND(1);

    /**
     * Stored in the report status column. purgePendingReports also writes PENDING's code straight
     * into its SQL text.
     */
    private final int code;

    /**
     * @param code Status code
     */
    FeatureReportStatus(final int code) {
        this.code = code;
    }

    /**
     * @param code Status code number
     * @return Feature report status
     */
    public static FeatureReportStatus fromCode(final int code) {
        for (final FeatureReportStatus value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        // Unknown codes fall back to PENDING, so an unrecognised stored value never marks a report
        // ready to send.
        return PENDING;
    }

    /**
     * @return Feature report status code
     */
    public int getCode() {
        return code;
    }
}
