/*
 * Expands %platform% to the platform name from HardwareInfo, the same value OsVersionMacro places
 * before the release version.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;

public class PlatformMacro extends MacroItem {
    private final HardwareInfo hardwareInfo;

    @Inject
    public PlatformMacro(final HardwareInfo hardwareInfo) {
        super("platform");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getPlatformName();
    }
}
