/*
 * Maps the numeric message type sent with a message box command to a button set and an icon; for
 * example, id 4 gives OK_CANCEL buttons with a QUESTION icon.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.dialog.MessageBoxButtons;
import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.util.ParseUtils;

enum MessageType {
	MB_OK(1, MessageBoxButtons.OK, MessageBoxIcon.INFORMATION),
	MB_YES_NO(2, MessageBoxButtons.YES_NO, MessageBoxIcon.QUESTION),
	MB_ICON_EXCLAMATION(3, MessageBoxButtons.OK, MessageBoxIcon.EXCLAMATION),
	MB_ICON_QUESTION(4, MessageBoxButtons.OK_CANCEL, MessageBoxIcon.QUESTION),
	MB_ICON_ERROR(5, MessageBoxButtons.OK, MessageBoxIcon.ERROR);

	private final int dsMessageId;
	private final MessageBoxButtons buttons;
	private final MessageBoxIcon iconType;

	MessageType(int dsMessageId, MessageBoxButtons buttons, MessageBoxIcon iconType) {
		this.dsMessageId = dsMessageId;
		this.buttons = buttons;
		this.iconType = iconType;
	}

	/**
	 * Parses the string as an integer and scans the constants for a matching id. Text that does
	 * not parse, such as "abc", or an id outside 1 to 5, such as "9", yields MB_OK.
	 */
	static MessageType getMessageType(final String dsMessageId) {
		Optional<Integer> integerWrapper = ParseUtils.parseInteger(dsMessageId);
		if (integerWrapper.isPresent()) {
			int messageId = integerWrapper.get();
			for (MessageType type : MessageType.values()) {
				if (type.getDsMessageId() == messageId) {
					return type;
				}
			}
		}
		return MessageType.getDefaultMessageType();
	}

	static MessageType getDefaultMessageType() {
		return MB_OK;
	}

	int getDsMessageId() {
		return dsMessageId;
	}

	MessageBoxButtons getButtons() {
		return buttons;
	}

	MessageBoxIcon getIconType() {
		return iconType;
	}

}
