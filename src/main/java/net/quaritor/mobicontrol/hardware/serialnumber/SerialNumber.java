package net.quaritor.mobicontrol.hardware.serialnumber;

import com.google.common.base.Optional;

/**
 * <p>
 * Retrieve device's Serial Number..
 * </p>
 */
public interface SerialNumber {

    /**
     * Absent rather than null when no serial number is available.
     */
    Optional<String> getSerialNumber();
}
