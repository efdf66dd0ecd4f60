/*
 * Expands %OEM_VERSION% to the build display string from BuildInformation.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;

public class OemVersionMacro extends MacroItem {
    private final BuildInformation buildInformation;

    @Inject
    public OemVersionMacro(final BuildInformation buildInformation) {
        super("OEM_VERSION");
        this.buildInformation = buildInformation;
    }

    @Override
    public String getValue() {
        String oemVersion = buildInformation.getDisplay();
        // An empty string, or one that BuildInformation flags as an unknown build property, is
        // returned as empty, so the macro is replaced by nothing.
        if (oemVersion.isEmpty() ||
                buildInformation.isUnknownBuildProperty(oemVersion))
            oemVersion = "";
        return oemVersion;
    }

}
