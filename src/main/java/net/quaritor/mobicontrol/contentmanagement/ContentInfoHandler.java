/*
 * Handles content info messages from the server by merging each listed item into local content
 * storage. An unknown item is stored as received and answered with a folder entry built from its
 * id, version and path. A known item is answered with a copy taken before the stored item is
 * updated. The last message of a batch unmarks content when it is a response and otherwise removes
 * stored content that was left unmatched. Requests get the built list sent back, and every message
 * ends with two asynchronous broadcasts.
 */
package net.quaritor.mobicontrol.contentmanagement;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.CommContentInfoMsg;
import net.quaritor.comm.handlers.MessageHandlerBase;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentInfoHandler extends MessageHandlerBase<CommContentInfoMsg> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ContentInfoHandler.class);

	private final ContentLibraryStorage storage;

	@Inject
	public ContentInfoHandler(final ContentLibraryStorage storage, final MessageBus messageBus) {
		super(messageBus);
		this.storage = storage;
	}

	@Override
	public void handle(final CommContentInfoMsg commContentInfoMsg) {
		List<ContentInfoItem> items = new ArrayList<ContentInfoItem>();

		for (ContentInfoItem serverItem : commContentInfoMsg.getList()) {
			LOGGER.debug("receive:{}", serverItem);
			ContentInfoItem item = storage.getItem(serverItem.getFileId(), serverItem.getFileVersion());
			if (item == null) {
				// no such id, create the folder
				LOGGER.debug("No such id, creating folder");
				items.add(ContentInfoItem.createFolder(serverItem.getFileId(), serverItem.getFileVersion(), serverItem.getvPathToFile()));
				storage.store(serverItem);
			} else {
				LOGGER.debug("File already exist, updating size is {}", serverItem.getFileSize());
				items.add(item.getCopy());
				storage.store(item.updateValues(serverItem));
			}
		}

		if(commContentInfoMsg.isLastInfoMessage()) {
			if (commContentInfoMsg.isResponse()) {
				storage.unmarkContent();
			} else {
				storage.removeUnmatchedContent();
			}
		}

		if(commContentInfoMsg.isRequest()) {
			// The incoming message is reused as the reply, with its list replaced by the built
			// items.
			commContentInfoMsg.setList(items);
			sendResponse(commContentInfoMsg);
		}

		messageBus.sendMessageAsync("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO");

        messageBus.sendMessageAsync("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
	}
}
