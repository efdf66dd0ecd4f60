/*
 * Builds the JSON form of the device snapshot from the injected set of snapshot items, and update
 * must run before toJsonObject. update asks each item that implements SnapshotNameValuePair for
 * its value, converts it with Gson and stores it by item name in a fresh map. toJsonObject then
 * serializes that map into one JSON object. Items without that interface, items whose value is
 * absent and items whose lookup throws are all left out.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class to work with snapshots.
 */
public class JsonSnapshotObject implements JsonReadySnapshot {
    private static final String EMPTY_JSON = "{}";

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonSnapshotObject.class);
    private static final int VERSION = 1;
    /**
     * Gson's version setting only filters fields that carry Gson's version annotations; other
     * fields serialize normally.
     */
    private static final Gson GSON = new GsonBuilder().setVersion(VERSION)
			.create();
	private final Set<SnapshotItem> snapshotItems;
	/**
	 * Map to save values of the simple JSON elements
	 */
    private Map<String, JsonElement> snapshotItemNameToJsonElementMap = Collections.emptyMap();

    @Inject
	JsonSnapshotObject(final @SnapshotItems Set<SnapshotItem> snapshotItems) {
		this.snapshotItems = snapshotItems;
    }

	@Override
	public void update() {
        final Map<String, JsonElement> map = new HashMap<>();
		for (final SnapshotItem snapshotItem : snapshotItems) {
			if (snapshotItem instanceof SnapshotNameValuePair) {
				final SnapshotNameValuePair<?> snapshotNameValuePair = (SnapshotNameValuePair<?>) snapshotItem;
                tryToAddSnapshotItemToJsonElementMap(map, snapshotNameValuePair);
			} else {
				LOGGER.info("Item {} does not have implementation of the SnapshotNameValuePair", snapshotItem.getName());
			}
		}

        // A new map is built and then swapped in, so an item that has no value now does not linger
        // from an earlier update.
        snapshotItemNameToJsonElementMap = map;
	}

	@Override
	public JsonObject toJsonObject() {
		final JsonElement snapshotJson = GSON.toJsonTree(snapshotItemNameToJsonElementMap);
        // If toJsonTree gives null, an empty object is returned instead.
        return snapshotJson == null ? JsonParser.parseString(EMPTY_JSON).getAsJsonObject()
				: snapshotJson.getAsJsonObject();
	}

    private static void tryToAddSnapshotItemToJsonElementMap(
            @SuppressWarnings("squid:S1319") Map<String, JsonElement> map, SnapshotNameValuePair<?> item) {
        // An exception from one item is caught and logged here, so the remaining items are still
        // collected.
        try {
            Optional<?> value = item.getValue();
            if (value.isPresent()) {
                map.put(item.getName(), GSON.toJsonTree(value.get()));
            } else {
                LOGGER.debug("We can't get value for an item {}, so it is skipped from the snapshot", item.getName());
            }
        } catch (Exception e) {
            LOGGER.error("Unable to add SnapshotItem because of unexpected exception: " + item.getName(), e);
        }
    }
}
