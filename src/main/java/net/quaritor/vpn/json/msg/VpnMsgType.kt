package net.quaritor.vpn.json.msg

/**
 * JSON message type used in "t" field.
 */
enum class VpnMsgType(val value: Int) {
    /**
     * These are the wire values for "t". No constant uses 1, and UNKNOWN is -1.
     */
    INTERFACE_DOWN(0),
    CHANGE_PEERS(2),
    INTERFACE_UP(3),
    KEY_NOTIFY(4),
    UNKNOWN(-1),
}
