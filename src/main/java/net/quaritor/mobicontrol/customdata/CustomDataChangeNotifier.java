/*
 * Announces new or changed custom data entries on the message bus. At post-startup it only fills a
 * baseline cache from readAll; after each snapshot is sent it reads again without error reporting,
 * sends a customdata.UPDATE message listing entries absent from the cache, then replaces the cache
 * with the new reading. Entries are compared by CustomData equality, and entries that disappear
 * are not reported.
 */
package net.quaritor.mobicontrol.customdata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notifies Custom Data changes by a custom message (with a list of custom data entries) to the message bus.
 */
@Subscriber
public class CustomDataChangeNotifier {

    public static final String CUSTOM_DATA_LIST = "CustomDataList";
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomDataChangeNotifier.class);
    /**
     * Static, so every notifier instance compares against and overwrites the same set; membership
     * relies on CustomData equals and hashCode.
     */
    private static final Set<CustomData> CUSTOM_DATA_CACHE = new HashSet<>();

    private final CustomDataManager customDataManager;
    private final MessageBus messageBus;


    @Inject
    public CustomDataChangeNotifier(final CustomDataManager customDataManager,
                                    final MessageBus messageBus) {
        this.customDataManager = customDataManager;
        this.messageBus = messageBus;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartUp() {
        LOGGER.debug("Message received");
        updateCustomDataCache(customDataManager.readAll());
    }

    @Subscribe(@To("net.quaritor.mobicontrol.SNAPSHOT_SENT"))
    public void onSnapshotSent() {
        LOGGER.debug("Message received");
        final List<CustomData> customData = customDataManager.readAllWithoutReportingErrors();
        // Compare before updating: swapping these two calls would make every entry look already
        // known, and nothing would ever be sent.
        sendMessageIfCustomDataChanged(customData);
        updateCustomDataCache(customData);
    }

    /**
     * Example: with cache {A=1, B=2} and a new list [A=1, B=3, C=4], the change list is [B=3, C=4]
     * when CustomData equality covers name and value.
     */
    private void sendMessageIfCustomDataChanged(final List<CustomData> customData) {
        final ArrayList<CustomData> changedCustomData = new ArrayList<>();
        for (final CustomData item : customData) {
            if (!CUSTOM_DATA_CACHE.contains(item)) {
                changedCustomData.add(item);
            }
        }
        sendMessage(changedCustomData);
    }

    private void sendMessage(final ArrayList<CustomData> customData) {
        // An empty change list sends nothing, so unchanged data produces no bus traffic.
        if (!customData.isEmpty()) {
            LOGGER.debug("Sending custom data update message");
            final MessageData data = new MessageData();
            data.putArrayList(CUSTOM_DATA_LIST, customData);
            final Message message = Message.forDestinationAndAction("net.quaritor.mobicontrol.customdata.UPDATE", null, data);
            // Sent with a null action; receivers find the changed entries under the CustomDataList
            // key.
            messageBus.sendMessageSilently(message, Senders.continueOnFailure());
        }
    }

    /**
     * Replaces rather than merges, so after each update the cache matches exactly the last list
     * read.
     */
    private static void updateCustomDataCache(final List<CustomData> customData) {
        CUSTOM_DATA_CACHE.clear();
        CUSTOM_DATA_CACHE.addAll(customData);
    }
}
