/*
 * Writes a script-supplied message at error, warning or info level through LogCommandHelper,
 * choosing the level from a dash flag in the first argument. The second argument is the message,
 * and any further arguments are ignored.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCommand implements ScriptCommand {

	public static final String NAME = "log";

	private static final Logger LOGGER = LoggerFactory.getLogger(LogCommand.class);

	private static final char ARGUMENTS_DASH = '-';

	private static final int ARGUMENTS_MINIMUM_LENGTH = 2;

	private final LogCommandHelper logCommandHelper;

	@Inject
	LogCommand(final LogCommandHelper logCommandHelper) {
		this.logCommandHelper = logCommandHelper;
	}

	@Override
	public ScriptResult execute(final String[] arguments) {
		if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
			LOGGER.error("Not enough params {}", Arrays.toString(arguments));
			return ScriptResult.FAILED;
		}

		final String logType = arguments[0].toLowerCase();
		// The flag is read after lowercasing, so "-E" and "-error" both give 'e'. A first argument
		// without a leading dash, or shorter than two characters, falls back to info.
		final char messageType = (logType.length() >= ARGUMENTS_MINIMUM_LENGTH && logType.charAt(0) == ARGUMENTS_DASH) ? logType.charAt(1) : 'i';

		final String message = arguments[1];
		switch (messageType) {
		case 'e':
			logCommandHelper.error(message);
			break;

		case 'w':
			logCommandHelper.warn(message);
			break;

		default:
			logCommandHelper.info(message);
			break;
		}

		return ScriptResult.OK;
	}
}
