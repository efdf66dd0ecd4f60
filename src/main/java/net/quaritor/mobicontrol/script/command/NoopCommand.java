/*
 * Accepts any arguments, including none, ignores them and reports success with ScriptResult.OK.
 */
package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

public class NoopCommand implements ScriptCommand {
	@Override
	public ScriptResult execute(final String[] arguments) throws ScriptCommandException {
		return ScriptResult.OK;
	}
}
