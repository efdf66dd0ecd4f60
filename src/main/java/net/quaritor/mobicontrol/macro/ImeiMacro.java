package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.LegacyCellularId;

/**
 * Macro retrieves the IMEI from the device
 */
class ImeiMacro extends MacroItem {
    private final LegacyCellularId cellularId;

    /**
     * Initialize {@link ImeiMacro} with Identifier
     *
     * @param cellularId - LegacyCellularId
     */
    @Inject
    public ImeiMacro(final LegacyCellularId cellularId) {
        super("imei");
        this.cellularId = cellularId;
    }

    @Override
    public String getValue() {
        // There is no fallback text: the IMEI is passed through as returned, null included.
        return this.cellularId.getImei();
    }
}
