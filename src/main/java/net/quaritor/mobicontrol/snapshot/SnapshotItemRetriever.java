package net.quaritor.mobicontrol.snapshot;

import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve snapshotItem based on the given key
 */
public class SnapshotItemRetriever {
    /**
     * An item whose name is exactly "CERT" becomes the single target for every numbered
     * certificate key.
     */
    private static final String CERT_NAME = "CERT";
    /**
     * The map is sized 20% above the item count, for example 50 items gives room for 60 entries.
     */
    private static final double SNAPSHOT_ITEMS_MAP_SIZE_BUFFER = 1.2;
    private static final Pattern CERT_PATTERN = Pattern.compile("^CERT" + "\\d+$");

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotItemRetriever.class);

    /**
     * Maps each key an item declares through getKeys() to that item; it is filled once in the
     * constructor and only read afterwards.
     */
    private final Map<String, SnapshotItem> snapshotItemMap;

    /**
     * Stays null when no injected item is named "CERT", and then numbered CERT keys resolve to no
     * item.
     */
    private SnapshotItem certItem;

    /**
     * Registers every injected item under each of its keys. Any key that appears twice aborts
     * construction with a runtime exception, so each key resolves to exactly one item.
     */
    @Inject
    SnapshotItemRetriever(@SnapshotItems Set<SnapshotItem> items) {
        snapshotItemMap = Maps.newHashMapWithExpectedSize((int) (items.size() * SNAPSHOT_ITEMS_MAP_SIZE_BUFFER));

        for (SnapshotItem item : items) {
            if (CERT_NAME.equals(item.getName())) {
                certItem = item;
            }
            for (String key : item.getKeys()) {
                if (snapshotItemMap.containsKey(key)) {
                    throw new MobiControlRuntimeException("Duplicate snapshot item key: " + key);
                }
                snapshotItemMap.put(key, item);
            }
        }
    }

    /**
     * Retrieve a snapshotItem value by the given key
     *
     * @param key to identify corresponding snapshotItem
     * @return snapshotItem's the value corresponding to given key
     */
    public String getSnapshotItemValue(String key) {
        // Builds a throwaway key/value set by running the item's add(), then reads back the
        // requested key. This returns null when no item matches or when the item did not write
        // that key.
        String value;
        SnapshotItem snapshotItem = getSnapshotItem(key);
        if (snapshotItem == null) {
            return null;
        }

        final KeyValueString keyValues = new KeyValueString();
        try {
            snapshotItem.add(keyValues);
        } catch (SnapshotItemException e) {
            LOGGER.error("Failed to get value from snapshotItem: {}", key, e);
        }
        value = keyValues.getString(key);
        if (value == null) {
            return null;
        }

        return value;
    }

    private SnapshotItem getSnapshotItem(String key) {
        // Keys such as "CERT0" or "CERT12" match and go to the certificate item. Plain "CERT" has
        // no digits, so it falls through to the map lookup.
        if (CERT_PATTERN.matcher(key).matches()) {
            return certItem;
        }
        return snapshotItemMap.get(key);
    }
}
