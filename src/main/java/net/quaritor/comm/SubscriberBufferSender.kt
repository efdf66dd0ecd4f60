/*
 * Delivers one buffer to a subscriber's incoming channel, suspending while the channel can't
 * accept it.
 */
package net.quaritor.comm

import kotlinx.coroutines.channels.ClosedSendChannelException
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.comm.mux.CommMuxSubscriber

/**
 * Sends buffer to [CommMuxSubscriber.incomingChannel]
 */
internal class SubscriberBufferSender(
    private val subscriber : CommMuxSubscriber,
    private val buffer: SotiDataBuffer) {

    suspend operator fun invoke() {
        try {
            // A null channel skips delivery without any log entry.
            subscriber.incomingChannel?.send(buffer)
        } catch (e : ClosedSendChannelException) {
            // The buffer is dropped, and the failure is logged only at debug level.
            CommClient.LOGGER.debug("Subscriber's incoming channel is closed")
        }
    }

}
