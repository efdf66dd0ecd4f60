package net.quaritor.mobicontrol.reporting;

/**
 * Enumeration for payload feature configuration status
 */
public enum FeatureConfigurationStatus {
    /**
     * Feature being reapplying
     */
    REAPPLYING(-2),

    /**
     * Undefined status, used for matching
     */
    UNDEFINED(-1),

    /**
     * Successful configuration
     */
    SUCCESS(0),

    /**
     * Failed configuration
     */
    FAILURE(1);

    /**
     * Codes are stored in the feature status column and read back through fromCode, so changing an
     * existing code changes the meaning of rows already stored.
     */
    private final int code;

    /**
     * @param code Status code
     */
    FeatureConfigurationStatus(final int code) {
        this.code = code;
    }

    /**
     * @param code Status code number
     * @return Feature configuration status
     */
    public static FeatureConfigurationStatus fromCode(int code) {
        // Linear scan over the constants. Any code not listed, including an unexpected value read
        // from the database, maps to UNDEFINED instead of throwing.
        for (final FeatureConfigurationStatus value : values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return UNDEFINED;
    }

    /**
     * @return Status code
     */
    public int getCode() {
        return code;
    }
}
