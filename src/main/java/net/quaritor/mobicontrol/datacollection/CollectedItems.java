/*
 * Holds a set of collected items together with high and low watermark values. The set is copied at
 * construction and handed out only as a read-only view.
 */
package net.quaritor.mobicontrol.datacollection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Immutable object of collected items.
 * Contains items and their hi/lo watermarks.
 */
public class CollectedItems {

    private final long hiWatermark;
    private final long loWatermark;
    private final Set<CollectedItem> collectedItemsCollection;

    public CollectedItems(final Set<CollectedItem> collectedItems, final long hiWatermark, final long loWatermark) {
        Assert.notNull(collectedItems, "collectedItems parameter can't be null.");
        this.hiWatermark = hiWatermark;
        this.loWatermark = loWatermark;
        // Copying the caller's set means later changes to that set do not reach this object.
        this.collectedItemsCollection = new HashSet<>(collectedItems);
    }

    /**
     * Builds the union of both item sets, with duplicates collapsed by CollectedItem equality. The
     * watermarks come from items1 only; those of items2 are dropped.
     */
    public static CollectedItems join(final CollectedItems items1, final CollectedItems items2) {
        Assert.notNull(items1, "items1 parameter can't be null.");
        Assert.notNull(items2, "items2 parameter can't be null.");
        final Set<CollectedItem> unitedItems = new HashSet<>();
        unitedItems.addAll(items1.getItems());
        unitedItems.addAll(items2.getItems());
        return new CollectedItems(unitedItems, items1.getHiWatermark(), items1.getLoWatermark());
    }

    /**
     * @return unmodifiable set containing items inside.
     */
    public Set<CollectedItem> getItems() {
        return Collections.unmodifiableSet(this.collectedItemsCollection);
    }

    public long getHiWatermark() {
        return hiWatermark;
    }

    public long getLoWatermark() {
        return loWatermark;
    }


}
