/*
 * Serializes messages into buffers, hands each buffer to a channel-based writer and waits for a
 * completion flag on a second channel. sendMessage stores and rewinds a buffer, sendBuffer blocks
 * the calling thread on the suspending path, and sendBufferSuspending does the channel exchange.
 * If sendCompleteChannel is null the result is false.
 */
package net.quaritor.comm

import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.runBlocking
import net.quaritor.comm.misc.SotiDataBuffer
import org.slf4j.LoggerFactory

/**
 * Sends messages over [outgoingChannel]
 */
open class CommMessageSender {

    internal var outgoingChannel: Channel<SotiDataBuffer>? = null
    /**
     * Each send waits for one value from this channel, and that value becomes the send result.
     */
    internal var sendCompleteChannel: Channel<Boolean>? = null

    open fun sendBuffer(buffer: SotiDataBuffer): Boolean {
        return try {
            // runBlocking holds the calling thread until the completion reply arrives or a channel
            // turns out to be closed.
            runBlocking {
                sendBufferSuspending(buffer)
            }
        } catch (e: InterruptedException) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for callers to see.
            Thread.currentThread().interrupt()
            LOGGER.warn("Failed to put message to queue.", e)
            false
        }
    }

    open fun sendBuffer(array: ByteArray, offset: Int, length: Int): Boolean {
        return sendBuffer(SotiDataBuffer(true, array, offset, length))
    }

    /**
     * @param message MC message to send
     * @return true if sending was successful, false otherwise
     */
    open fun sendMessage(message: CommMsgBase): Boolean {
        LOGGER.debug(" ==>(send) {}", message)
        try {
            val buffer = SotiDataBuffer()
            message.store(buffer)
            // Rewinds after store so that reading starts at the beginning of the written data.
            buffer.rewind()
            return sendBuffer(buffer)
        } catch (e: IOException) {
            LOGGER.error("[CommMessageSender.sendMessage] Failed to send message {}", e.message)
        }
        return false
    }

    /**
     * Sends [buffer] via [outgoingChannel]
     * @return true if message sent successfully, false otherwise
     */
    open suspend fun sendBufferSuspending(buffer: SotiDataBuffer): Boolean {
        try {
            outgoingChannel?.send(buffer)
            // A null outgoingChannel skips the send, but a non-null completion channel is still
            // awaited.
            return sendCompleteChannel?.receive() ?: return false
        } catch (e: ClosedSendChannelException) {
            LOGGER.warn("OutgoingChannel is closed", e)
        } catch (e: ClosedReceiveChannelException) {
            LOGGER.warn("sendCompleteChannel is closed", e)
        }

        // Reached when either channel is closed.
        return false
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(CommMessageSender::class.java)
    }
}
