/*
 * Handles one apply subcommand, receiving the arguments after its name.
 */
package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.script.ScriptResult;

public interface ApplyCommandHandler {
    ScriptResult apply(String[] args) throws ApplyCommandHandlerException;
}
