/*
 * Deletes a pending action or replaces its bundle value. The first argument selects the action
 * ("delete" or "modify", matched case-sensitively), and the second is the action id. Any other
 * first argument makes no call, and every path past the length check returns OK.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command that deletes an existing pending action or modifies its bundle value.
 */
public class PendingActionCommand implements ScriptCommand {

	public static final String NAME = "__pendingaction";

	private static final Logger LOGGER = LoggerFactory.getLogger(PendingActionCommand.class);

	private static final String DELETE_ACTION = "delete";
	private static final String EDIT_ACTION = "modify";
	private static final int ARGUMENTS_MINIMUM_LENGTH = 2;

	private final PendingActionManager pendingActionManager;

	@Inject
	public PendingActionCommand(final PendingActionManager pendingActionManager) {
		this.pendingActionManager = pendingActionManager;
	}

	@Override
	public ScriptResult execute(final String[] arguments) throws ScriptCommandException {
		LOGGER.debug("invoked");

		// Both actions need two arguments, the verb and the id; fewer fails before any manager
		// call.
		if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
			LOGGER.error("pending action id not specified");
			return ScriptResult.FAILED;
		}

		if (DELETE_ACTION.equals(arguments[0])) {
			LOGGER.debug("delete action");
			pendingActionManager.deleteById(arguments[1]);
		} else if (EDIT_ACTION.equals(arguments[0])) {
			// A third argument supplies the new bundle value. Without it the bundle is set to the
			// empty string, so "modify 12" clears action 12's bundle.
			if (arguments.length > 2) {
				LOGGER.debug("modify action");
				pendingActionManager.modifyActionBundleById(arguments[1], arguments[2]);
			} else {
				LOGGER.debug("deleting bundle value of pending action item");
				pendingActionManager.modifyActionBundleById(arguments[1], "");
			}
		}

		return ScriptResult.OK;
	}
}
