/*
 * Resolves the logpath macro by asking the injected Environment on every call; nothing is stored
 * here, so a changed folder shows at once.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * %logpath%: the folder of persistent log data.
 */
class LogsFolderMacro extends MacroItem {
    private final Environment environment;

    @Inject
    /*package*/ LogsFolderMacro(final Environment environment) {
        super("logpath");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppLogFolder();
    }
}
