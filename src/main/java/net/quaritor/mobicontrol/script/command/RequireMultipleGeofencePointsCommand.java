/*
 * Stores how many consecutive location points are needed before a geofence alert, taken from the
 * first script argument; further arguments are ignored. Only a positive integer is stored and
 * gives OK. Every other input is logged and gives FAILED.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.geofence.GeofenceAgentStorage;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequireMultipleGeofencePointsCommand implements ScriptCommand {
	public static final String NAME = "require_multiple_geofence_points";

	private static final Logger LOGGER = LoggerFactory.getLogger(RequireMultipleGeofencePointsCommand.class);

	private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

	private final GeofenceAgentStorage geofenceAgentStorage;

	@Inject
	RequireMultipleGeofencePointsCommand(final GeofenceAgentStorage geofenceAgentStorage) {
		this.geofenceAgentStorage = geofenceAgentStorage;
	}

	@Override
	public ScriptResult execute(final String[] arguments) throws ScriptCommandException {
		if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
			LOGGER.error("should contain at least one item");
			return ScriptResult.FAILED;
		}

		ScriptResult result = ScriptResult.FAILED;
		final String argument = arguments[0];
		Integer requiredNumberOfPointsForAlert;
		try {
			// Integer.valueOf accepts an optional sign but no decimals or spaces. So "3" stores 3,
			// "0" or "-2" reach the positive check and fail, and "2.5" or "abc" throw
			// NumberFormatException and fail.
			requiredNumberOfPointsForAlert = Integer.valueOf(argument);
			if (requiredNumberOfPointsForAlert > 0) {
				geofenceAgentStorage.setConsecutivePointsForAlert(requiredNumberOfPointsForAlert);
				result = ScriptResult.OK;
			} else {
				LOGGER.error("argument should be a positive integer");
			}
		} catch (NumberFormatException e) {
			LOGGER.error("NumberFormatException for argument {}. Please enter number of points as a positive integer", argument);
		}

		return result;
	}
}
