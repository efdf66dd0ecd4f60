/*
 * Expands %manufacturer%, matched case-insensitively, to the manufacturer string from
 * BuildInformation, which is read again on every replacement.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;

public class ManufacturerMacro extends MacroItem {
    private final BuildInformation buildInformation;

    @Inject
    public ManufacturerMacro(final BuildInformation buildInformation) {
        super("manufacturer");
        this.buildInformation = buildInformation;
    }

    @Override
    public String getValue() {
        return buildInformation.getManufacturer();
    }
}
