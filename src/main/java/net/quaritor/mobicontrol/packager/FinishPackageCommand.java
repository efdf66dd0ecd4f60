package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

/**
 * Command that allows scripts to interrupt further commands in script.
 */
public class FinishPackageCommand implements ScriptCommand {
    /**
     * Ignores its arguments and returns TERMINATED, unlike abortpkg, which returns ABORTED.
     */
    public static final String NAME = "finishpkg";

    @Override
    public ScriptResult execute(final String[] arguments) {
        return ScriptResult.TERMINATED;
    }
}
