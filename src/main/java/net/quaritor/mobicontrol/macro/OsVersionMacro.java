/*
 * Expands %os% to the platform name and the release version joined by a single space.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.BuildInformation;

public class OsVersionMacro extends MacroItem {
    private final HardwareInfo hardwareInfo;
    private final BuildInformation buildInformation;

    @Inject
    public OsVersionMacro(final HardwareInfo hardwareInfo, final BuildInformation buildInformation) {
        super("os");
        this.buildInformation = buildInformation;
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        // String.format writes a null argument as the text "null", so a platform P with a null
        // release gives "P null".
        return String.format("%s %s", hardwareInfo.getPlatformName(), buildInformation.getReleaseVersion());
    }
}
