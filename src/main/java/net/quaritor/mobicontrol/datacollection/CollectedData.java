/*
 * Immutable pairing of a collected item type with the buffer that holds its serialized data; the
 * getter returns the stored buffer itself.
 */
package net.quaritor.mobicontrol.datacollection;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * A collector's value: its type and the serialized record data.
 */
public class CollectedData {
    private final CollectedItemType type;
    private final SotiDataBuffer data;

    public CollectedData(final CollectedItemType type, final SotiDataBuffer data) {
        this.type = type;
        this.data = data;
    }

    public CollectedItemType getType() {
        return type;
    }

    public SotiDataBuffer getData() {
        return data;
    }
}
