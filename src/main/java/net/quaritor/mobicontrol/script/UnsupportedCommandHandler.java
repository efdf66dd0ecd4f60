package net.quaritor.mobicontrol.script;

/**
 * Handler for the unsupported legacy commands. It is responsible for handling
 * when unsupported legacy command is encountered instead of marking the command
 * as failed.
 */
public interface UnsupportedCommandHandler {
    /**
     * The result counts toward fail-if-any, but a stopping result does not end the script, since
     * only known commands are checked for it.
     */
    ScriptResult handle(ScriptCommandDescriptor commandDescriptor);
}
