/*
 * Expands %serialnum% to the serial number from HardwareInfo, read on each replacement. A null
 * serial removes the macro.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;

class SerialNumMacro extends MacroItem {
    private final HardwareInfo hardwareInfo;

    @Inject
    public SerialNumMacro(final HardwareInfo hardwareInfo) {
        super("serialnum");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getSerialNumber();
    }
}
