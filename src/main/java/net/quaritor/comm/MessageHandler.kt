package net.quaritor.comm

import java.io.IOException

/**
 * A callback for processing an incoming message.
 */
fun interface MessageHandler<T : CommMsgBase> {
    @Throws(IOException::class)
    fun handle(message: T, commClient: CommClient)
}
