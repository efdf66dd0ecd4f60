/*
 * Holds one collected value: the item and rule ids, the type tag and the serialized buffer. The
 * constructor keeps a reference to the given buffer rather than copying it, so later writes to
 * that buffer show up here. hasData reports whether the buffer holds any bytes.
 */
package net.quaritor.mobicontrol.datacollection.item;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;

public class CollectedDataRecord {
    private final int itemId;
    private final int ruleId;
    private final CollectedItemType type;
    /**
     * This is the same buffer object the caller passed in, stored as a reference.
     */
    private final SotiDataBuffer data;

    public CollectedDataRecord(int itemId, int ruleId, CollectedItemType type, SotiDataBuffer data) {
        this.itemId = itemId;
        this.ruleId = ruleId;
        this.type = type;
        this.data = data;
    }

    public int getItemId() {
        return itemId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public CollectedItemType getType() {
        return type;
    }

    public boolean hasData() {
        // A zero-length buffer means nothing was serialized, so the record counts as empty.
        return data.getLength() > 0;
    }

    public SotiDataBuffer getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CollectedDataRecord{" +
                "itemId=" + itemId +
                ", ruleId=" + ruleId +
                ", type=" + type +
                ", data=" + data +
                '}';
    }
}
