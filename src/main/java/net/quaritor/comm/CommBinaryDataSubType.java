/*
 * Numeric subtype codes of binary data messages, with fromInt to map a value read from the wire
 * back to a constant.
 */
package net.quaritor.comm;

public enum CommBinaryDataSubType {
    BT_UNKNOWN_DATA(0),	// No data
    BT_ROOT_CERT(1),
    BT_USER_LOGIN(2),
    BT_CERT_PVK(3),
    BT_CERT_PFX(4),
    BT_FILEENC_KEY(5),
    BT_SSPI_DATA(6),
    BT_STATS_REQUEST(7),
    BT_STATS_RECEIVED(8),
    BT_DEVICE_STATS(9),
    TEM_STATS_REQUEST(10),
    TEM_STATS_RECEIVED(11),
    TEM_DEVICE_STATS(12),
    /**
     * Ids 13 and 14 have no constant, so fromInt maps them to BT_UNKNOWN_DATA.
     */
    MESSAGE_TRAIN(15);

    private int id;

    private CommBinaryDataSubType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    // Falls back to BT_UNKNOWN_DATA for unknown ids
    public static CommBinaryDataSubType fromInt(int id) {
        // Linear scan over all constants. For example, fromInt(12) returns TEM_DEVICE_STATS, while
        // fromInt(13) finds no match and falls through.
        for (CommBinaryDataSubType contextType : values()) {
            if (contextType.getId() == id) {
                return contextType;
            }
        }
        return BT_UNKNOWN_DATA;
    }
}
