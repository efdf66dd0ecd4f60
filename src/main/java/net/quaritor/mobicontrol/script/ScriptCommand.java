package net.quaritor.mobicontrol.script;

/**
 * args excludes the command name. LegacyScriptExecutor turns any thrown exception into FAILED.
 */
public interface ScriptCommand {
    /**
     * Implements the command using the given parameters.
     *
     * @param args
     *            command-specific parameters
     * @return the result of the command's execution
     */
    ScriptResult execute(String[] args) throws ScriptCommandException;
}
