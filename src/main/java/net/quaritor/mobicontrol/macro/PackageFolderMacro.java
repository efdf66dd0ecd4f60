/*
 * Resolves the pkg macro by asking the injected Environment on every call; nothing is cached here,
 * so a changed folder shows at once.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * %pkg%: the agent's package data folder.
 */
class PackageFolderMacro extends MacroItem {
    private final Environment environment;

    @Inject
    /*package*/ PackageFolderMacro(final Environment environment) {
        super("pkg");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppDataPkgFolder();
    }
}
