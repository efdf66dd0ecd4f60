/*
 * Sends the buffer into the subscriber's incoming channel; a null channel skips the send, and a
 * closed one is only logged, dropping the buffer.
 */
package net.quaritor.comm

import kotlinx.coroutines.channels.ClosedSendChannelException

import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.comm.mux.CommMuxSubscriber

private suspend fun distributeBuffer(subscriber:CommMuxSubscriber, buffer: SotiDataBuffer){
    try {
        subscriber.incomingChannel?.send(buffer)
    } catch (ex: ClosedSendChannelException) {
        CommClient.LOGGER.debug("Subscriber's incoming channel is closed")
    }
}
