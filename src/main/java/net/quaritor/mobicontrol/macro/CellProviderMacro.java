/*
 * Macro cell_provider that caches the SIM carrier name. The cached value starts as an empty string
 * and is refreshed from TelephonyInfo only when a message reaches receive through
 * SimStateMacroItemListener.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;

/**
 * Macro injector for cell provider
 */
public class CellProviderMacro extends SimStateMacroItemListener {
    private final TelephonyInfo telephonyInfo;
    private String cellProvider;

    /**
     * Initialize {@link CellProviderMacro} with Identifier
     */
    @Inject
    public CellProviderMacro(final TelephonyInfo telephonyInfo) {
        super("cell_provider");
        this.telephonyInfo = telephonyInfo;
        cellProvider = "";
    }

    @Override
    public String getValue() {
        // Returns the cached value without querying telephony, so it stays empty until the first
        // message arrives.
        return cellProvider;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        cellProvider = telephonyInfo.getSimCarrier();
    }
}
