package net.quaritor.comm

import kotlinx.coroutines.channels.ClosedSendChannelException

import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.comm.mux.CommMuxSubscriber

// Hands a cached message to the subscriber, then drops it from the cache and cancels its clean-up job
private suspend fun CommClient.forwardToSubscriber(subscriber: CommMuxSubscriber, buffer: SotiDataBuffer, dest: String) {
    try {
        // A null incoming channel skips the send, yet the cache entry is still removed below.
        subscriber.incomingChannel?.send(buffer)
    } catch (_: ClosedSendChannelException) {
        CommClient.LOGGER.debug("Subscriber's incoming channel is closed")
        // Returning here keeps the message cached, so its clean-up job can still answer it.
        return
    }
    try {
        messageCache.remove(dest)
        messageCacheCleanJobs.remove(dest)?.cancel()
    } catch (_: ClosedSendChannelException) {
        CommClient.LOGGER.debug("Subscriber's incoming channel is closed")
    }
}
