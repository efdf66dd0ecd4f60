/*
 * Resolves the tmp macro by asking the injected Environment on every call, with no caching here.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * %tmp%: the agent's temporary folder.
 */
class TmpMacro extends MacroItem {
    private final Environment environment;

    @Inject
    /*package*/ TmpMacro(final Environment environment) {
        super("tmp");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppDataTmpFolder();
    }
}
