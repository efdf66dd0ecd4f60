package net.quaritor.mobicontrol.hardware;

import com.google.inject.Inject;

/**
 * This class is only for supporting use in the group modules only (use CellularId where possible).
 * Wraps the CellularId class in methods that return strings instead of null.
 */
public class LegacyCellularId {
    private final CellularId cellularId;

    @Inject
    public LegacyCellularId(final CellularId cellularId) {
        this.cellularId = cellularId;
    }

    public String getDeviceId() {
        return postProcessDeviceId(cellularId.getDeviceId());
    }

    public String getImei() {
        return postProcessCellularId(cellularId.getImei());
    }

    public String getEsn() {
        return postProcessCellularId(cellularId.getEsn());
    }

    /**
     * A missing device id becomes an empty string, unlike IMEI and ESN.
     */
    private static String postProcessDeviceId(String deviceId) {
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Null and empty values both map to the "unavailable" marker, which
     * HardwareIdValidator.isValidValue rejects.
     */
    private static String postProcessCellularId(String cellularId) {
        return cellularId == null || "".equals(cellularId)
                ? HardwareIdValidator.UNAVAILABLE
                : cellularId;
    }
}
