package net.quaritor.comm

/**
 * Message types that the client itself routes on.
 */
object CommMsgType {
    const val UNKNOWN: Int = CommMsgBase.COMM_MSGTYPE_UNKNOWN
    const val COMM_MUX: Int = CommMsgBase.COMM_MUX_MSG
}
