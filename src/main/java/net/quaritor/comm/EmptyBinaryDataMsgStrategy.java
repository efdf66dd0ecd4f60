package net.quaritor.comm;

import com.google.inject.Inject;

/**
 * This strategy is made to be returned in case no binary data strategy is matched for incoming
 * message. It only sends the response back to server.
 */
class EmptyBinaryDataMsgStrategy extends BinaryDataMsgStrategy {
	@Inject
	EmptyBinaryDataMsgStrategy(final CommMessageSender msgSender) {
		super(msgSender);
	}

	@Override
	public void processMessage(final CommBinaryDataMsg msg) {
		// Nothing is processed, but the response is still sent, so the server always gets a reply
		// for an unmatched message.
		sendResponse(msg);
	}
}
