package net.quaritor.mobicontrol.reporting;

/**
 * Feature reports table structure.
 */
public final class FeatureReportsTable {
    /**
     * Feature reports table name.
     */
    public static final String TABLE_NAME = "feature_reports";

    /**
     * Primary key in feature reports table.
     */
    public static final String ID_COLUMN = "id";

    /**
     * Configuration type of a feature.
     */
    public static final String PAYLOAD_TYPE_COLUMN = "payload_type";

    /**
     * {@link net.quaritor.mobicontrol.processor.FeatureProcessor#getIds()}
     */
    public static final String PAYLOAD_ID_COLUMN = "payload_id";

    /**
     * {@link net.quaritor.mobicontrol.processor.FeatureProcessor#getCommands()}
     */
    public static final String PAYLOAD_CMD_COLUMN = "payload_cmd";

    /**
     * Key used to do lookups in a bulk configuration.
     */
    public static final String PARAM_COLUMN = "param";

    /**
     * Extra data of a feature report.
     */
    public static final String EXTRAS_COLUMN = "extras";

    /**
     * Id of the container that has the applied feature.
     */
    public static final String CONTAINER_ID_COLUMN = "container_id";

    /**
     * {@link FeatureConfigurationStatus}
     */
    public static final String FEATURE_STATUS_COLUMN = "feature_status";

    /**
     * {@link FeatureReportStatus}
     */
    public static final String REPORT_STATUS_COLUMN = "report_status";

    /**
     * Constants only, never instantiated. feature_status holds FeatureConfigurationStatus codes -2
     * to 1, and report_status holds FeatureReportStatus codes 0 or 1. A report is looked up by
     * payload_cmd, param and container_id together, with id as the row key.
     */
    private FeatureReportsTable() {
    }
}
