/*
 * Macro mc that returns the application name system string from StringRetriever, looked up on each
 * call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

class MCMacro extends MacroItem {
    private final StringRetriever stringRetriever;

    @Inject
    public MCMacro(final StringRetriever stringRetriever) {
        super("mc");
        this.stringRetriever = stringRetriever;
    }

    @Override
    public String getValue() {
        return this.stringRetriever.getSystemString(SystemString.APP_NAME);
    }
    
}
