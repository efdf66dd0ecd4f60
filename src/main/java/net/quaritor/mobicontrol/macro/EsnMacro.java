package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.LegacyCellularId;

/**
 * Macro retrieves the ESN of a device.
 * Supported for DefaultAgentMacroModule only.
 */
public class EsnMacro extends MacroItem {

    private final LegacyCellularId cellularId;

    /**
     * Initialize {@link EsnMacro} with Identifier
     *
     * @param cellularId  - CellularId
     */
    @Inject
    public EsnMacro(final LegacyCellularId cellularId) {
        super("esn");
        this.cellularId = cellularId;
    }

    @Override
    public String getValue() {
        // There is no fallback text: whatever getEsn returns, null included, is the expansion.
        return this.cellularId.getEsn();
    }
}
