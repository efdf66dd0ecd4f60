package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Enumeration for the MessageBox urgency types.
 */
public enum MessageUrgencyType {
	/**
	 * The DS string, not the name of the constant, is what incoming text is matched against:
	 * "NOTIFY_DEVICE" selects URGENT.
	 */
	DEFAULT(0, "DEFAULT"),
	URGENT(1, "NOTIFY_DEVICE");

	private final int id;
	private final String dsMessageId;

	MessageUrgencyType(int id, String dsMessageId) {
		this.id = id;
		this.dsMessageId = dsMessageId;
	}

	/**
	 * Get Message Urgency type by id that came from DS
	 *
	 * @param dsMessageId id that came from DS transport
	 * @return message urgency type
	 */
	public static MessageUrgencyType getMessageTypeByDsId(String dsMessageId) {
		if (dsMessageId == null) {
			return MessageUrgencyType.getDefaultMessageType();
		}

		// Surrounding whitespace is dropped and matching ignores case, so " notify_device "
		// selects URGENT.
		String normalizedMessageId = dsMessageId.trim();

		if (!StringUtils.isEmpty(normalizedMessageId)) {

			for (MessageUrgencyType type : MessageUrgencyType.values()) {
				if (type.getDsMessageId().equalsIgnoreCase(normalizedMessageId)) {
					return type;
				}
			}
		}
		// Null, blank or unknown input all give DEFAULT.
		return MessageUrgencyType.getDefaultMessageType();
	}

	/**
	 * Get Message Urgency type by id
	 *
	 * @param id message urgency type id
	 * @return message urgency type
	 */
	public static MessageUrgencyType getMessageTypeById(int id) {
		// An unknown numeric id also gives DEFAULT rather than an error.
		for (MessageUrgencyType type : MessageUrgencyType.values()) {
			if (type.getId() == id) {
				return type;
			}
		}
		return MessageUrgencyType.getDefaultMessageType();
	}

	/**
	 * @return default message urgency type
	 */
	public static MessageUrgencyType getDefaultMessageType() {
		return MessageUrgencyType.DEFAULT;
	}

	/**
	 * Message urgency type id
	 *
	 * @return integer id of the urgency type
	 */
	public int getId() {
		return id;
	}

	/**
	 * Message urgency type id in DS
	 *
	 * @return String associated with DS
	 */
	public String getDsMessageId() {
		return dsMessageId;
	}
}
