/*
 * Maps each collected data type to the fixed integer id stored in the data_collection table and
 * given by the PT setting, with lookup from an id back to its constant.
 */
package net.quaritor.mobicontrol.datacollection;

public enum CollectedItemType {
    COLLECTION_TYPE_STRING(0),
    COLLECTION_TYPE_FLOAT(1),
    COLLECTION_TYPE_INT(2),
    COLLECTION_TYPE_BYTE(3),
    COLLECTION_TYPE_SMALLINT(4),
    COLLECTION_TYPE_BIGINT(5),
    COLLECTION_TYPE_LATITUDE_LONGITUDE(6),
    COLLECTION_TYPE_LOCATION(7),
    COLLECTION_TYPE_NET_TRAFFIC(8),
    COLLECTION_TYPE_UNSIGNED_INT(9),
    COLLECTION_TYPE_CALL_LOG(10);
    private final int typeId;

    CollectedItemType(final int type) {
        typeId = type;
    }

    /**
     * Linear scan over values(). An id with no constant, such as 11, throws IllegalStateException
     * rather than returning null.
     */
    public static CollectedItemType fromId(final int id) {
        for (final CollectedItemType t : CollectedItemType.values()) {
            if (t.id() == id) {
                return t;
            }
        }

        throw new IllegalStateException("Unsupported id " + id);
    }

    public int id() {
        return typeId;
    }

    /**
     * Prints the numeric id, not the constant name: COLLECTION_TYPE_INT gives
     * CollectedItemType{typeId=2}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CollectedItemType");
        sb.append("{typeId=").append(typeId);
        sb.append('}');
        return sb.toString();
    }
}
