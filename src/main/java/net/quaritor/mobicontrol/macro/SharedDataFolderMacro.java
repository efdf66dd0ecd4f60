package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * %shareddata%: the agent's folder for data shared with other apps.
 */
class SharedDataFolderMacro extends MacroItem {
    private final Environment environment;

    @Inject
    /*package*/ SharedDataFolderMacro(final Environment environment) {
        super("shareddata");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppDataSharedFolder();
    }
}
