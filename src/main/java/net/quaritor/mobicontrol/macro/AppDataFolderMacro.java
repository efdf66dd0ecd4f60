/*
 * Resolves the appdata macro by asking the environment for the folder path.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * %appdata%: the agent's private data folder.
 */
class AppDataFolderMacro extends MacroItem {
    private final Environment environment;

    @Inject
    /*package*/ AppDataFolderMacro(final Environment environment) {
        super("appdata");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        // Read on every call, so the macro follows the environment's current value.
        return environment.getAppDataFolder();
    }
}
