package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

/**
 * Command that allows scripts to abort further package installation.
 */
public class AbortPackageCommand implements ScriptCommand {
    public static final String NAME = "abortpkg";

    /**
     * Ignores its arguments and always returns ABORTED, so any argument list is accepted.
     */
    @Override
    public ScriptResult execute(final String[] arguments) {
        return ScriptResult.ABORTED;
    }
}
