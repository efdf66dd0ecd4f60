/*
 * Macro imsi that returns the value from HardwareInfo.getImsi, read on every call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;

public class ImsiMacro extends MacroItem {

    private final HardwareInfo hardwareInfo;

    @Inject
    public ImsiMacro(HardwareInfo hardwareInfo) {
        super("imsi");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    @Deprecated
    public String getValue() {
        return hardwareInfo.getImsi();
    }
}
