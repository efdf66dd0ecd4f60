/*
 * Suspends until the client's incoming channel yields a buffer, and returns null when that channel
 * is unset.
 */
package net.quaritor.comm

import net.quaritor.comm.misc.SotiDataBuffer

/**
 * Receives buffer from [CommClient.incomingChannel]
 */
internal class IncomingBufferReceiver(private val client : CommClient) {

    suspend operator fun invoke(): SotiDataBuffer? {
        return client.incomingChannel?.receive()
    }
}
