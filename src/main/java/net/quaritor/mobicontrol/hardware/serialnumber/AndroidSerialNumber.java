package net.quaritor.mobicontrol.hardware.serialnumber;

import android.os.Build;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.hardware.HardwareIdValidator;

/**
 * The device serial from {@link Build#getSerial()}; absent when the agent may not read it or it is unknown.
 */
public class AndroidSerialNumber implements SerialNumber {
    @Override
    public Optional<String> getSerialNumber() {
        try {
            final String serial = Build.getSerial();
            return HardwareIdValidator.isValidValue(serial) ? Optional.of(serial) : Optional.<String>absent();
        } catch (SecurityException e) {
            return Optional.absent();
        }
    }
}
