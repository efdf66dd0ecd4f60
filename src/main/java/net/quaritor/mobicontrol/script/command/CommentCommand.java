package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

/**
 * Comment. Never executed comments added to increase readability of script files
 */
public class CommentCommand implements ScriptCommand {

	public static final String NAME = ";";

    public static final String NAME_ALIAS = "rem";

	@Override
	public ScriptResult execute(final String[] args) {
		return ScriptResult.OK;
	}
}
