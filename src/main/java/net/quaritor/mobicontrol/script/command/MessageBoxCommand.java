/*
 * Shows a message box built from positional script arguments: message text (required), a timeout
 * in seconds, a numeric message type that picks buttons and icon, and an urgency flag. Each
 * optional argument falls back to a default when absent, and the text is cleaned and capped in
 * length. The assembled MessageBoxParams go to MessageBoxManager, and the command then returns OK.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.comm.util.NumberUtils;
import net.quaritor.mobicontrol.dialog.MessageBoxButtons;
import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.dialog.MessageBoxParamsBuilder;
import net.quaritor.mobicontrol.messagebox.MessageBoxManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of ShowMessage script command. Shows a message box dialog.
 * <p>Icon and buttons depend on the message type supplied.
 */
public class MessageBoxCommand implements ScriptCommand {

	public static final String NAME = "showmessagebox";

	private static final Logger LOGGER = LoggerFactory.getLogger(MessageBoxCommand.class);

	private static final int MILLIS_PER_SECOND = 1000;

	private static final int MAX_MESSAGE_LENGTH = 20000;

	/**
	 * Delay in seconds substituted when the caller asks for no timer, through either NO_TIMER or
	 * the web console's "0".
	 */
	private static final int NO_TIMER_PARAMETER_TIME_DELAY = 31536000;

	private static final String NO_TIMER_PARAMETER = "NO_TIMER";

	private static final String NO_TIMER_WEB_CONSOLE_PARAMETER = "0";

	private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

	private static final int ARG_MESSAGE_INDEX = 0;

	private static final int ARG_DELAY_INDEX = 1;

	private static final int ARG_TYPE_OF_MESSAGE_INDEX = 2;

	private static final int ARA_URGENCY_TYPE_INDEX = 3;

	private final MessageBoxManager messageBoxManager;

	@Inject
	MessageBoxCommand(final MessageBoxManager messageBoxManager) {
		this.messageBoxManager = messageBoxManager;
	}

	@Override
	public ScriptResult execute(final String[] arguments) {

		// Only the message is mandatory; an empty array is the one input that fails here.
		if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
			LOGGER.error("Not enough parameters for {}: {}", NAME, arguments);
			return ScriptResult.FAILED;
		}

		final String textMessage = clearAndTruncateMessage(arguments[ARG_MESSAGE_INDEX]);
		final int delay = readTimeout(arguments);
		final MessageType messageType = readMessageType(arguments);
		final MessageBoxButtons messageBoxButtons = messageType.getButtons();
		final MessageBoxIcon messageBoxIconType = messageType.getIconType();
		final MessageUrgencyType messageUrgencyType = readUrgencyType(arguments);

		LOGGER.debug("Message type: {}, timeout: {}", messageType, delay);
		// The timeout is read in seconds and converted to milliseconds here, so an argument of
		// "30" becomes 30000.
		final MessageBoxParams messageBoxParams = new MessageBoxParamsBuilder()
				.withMessage(textMessage)
				.withTimeOut(delay * MILLIS_PER_SECOND)
				.withIconType(messageBoxIconType)
				.withButtons(messageBoxButtons)
				.withUrgency(messageUrgencyType)
				.build();
		messageBoxManager.notifyMessage(messageBoxParams);
		return ScriptResult.OK;
	}

	private static MessageUrgencyType readUrgencyType(String[] arguments) {
		// Urgency is the fourth argument. With three or fewer arguments the default urgency
		// applies, and an unmatched value also resolves to the default.
		if (arguments.length <= ARA_URGENCY_TYPE_INDEX) {
			return MessageUrgencyType.getDefaultMessageType();
		}

		return MessageUrgencyType.getMessageTypeByDsId(arguments[ARA_URGENCY_TYPE_INDEX]);
	}

	private static String clearAndTruncateMessage(final String message) {
		// The replace targets the four literal characters backslash, r, backslash, n as they
		// arrive in script text and turns them into a real newline.
		final String result = StringUtils.fixNull(StringUtils.removeQuotes(message)).replace("\\r\\n", "\n");
		// Text longer than 20000 characters keeps its first 20000 and gains "...", so a
		// 25000-character message comes out 20003 characters long.
		return result.length() > MAX_MESSAGE_LENGTH ? result.substring(0, MAX_MESSAGE_LENGTH) + "..." : result;
	}

	private static int readTimeout(String[] arguments) {
		if (arguments.length > ARG_DELAY_INDEX) {
			// The NO_TIMER keyword matches in any case, while "0" must match exactly.
			if (NO_TIMER_PARAMETER.equalsIgnoreCase(arguments[ARG_DELAY_INDEX])
					|| NO_TIMER_WEB_CONSOLE_PARAMETER.equals(arguments[ARG_DELAY_INDEX])) {
				return NO_TIMER_PARAMETER_TIME_DELAY;
			}
			return NumberUtils.convertToInt(arguments[ARG_DELAY_INDEX]);
		}

		return 0;
	}

	private static MessageType readMessageType(String[] arguments) {
		if (arguments.length > ARG_TYPE_OF_MESSAGE_INDEX) {
			// The third argument is parsed as a message type id. Unparseable or unknown ids fall
			// back to MB_OK inside MessageType.
			return MessageType.getMessageType(arguments[ARG_TYPE_OF_MESSAGE_INDEX]);
		}

		return MessageType.getDefaultMessageType();
	}
}
