/*
 * Sends each buffer straight to a bound service obtained from serviceProxy, bypassing the
 * inherited channels. Success means the service returned 0.
 */
package net.quaritor.comm

import net.quaritor.comm.misc.SotiDataBuffer
import org.slf4j.LoggerFactory

/**
 * Sends messages through bound service
 */
class CommMessageSenderAndroid : CommMessageSender() {
    internal lateinit var serviceProxy: CommMuxServiceProxy

    override suspend fun sendBufferSuspending(buffer: SotiDataBuffer): Boolean {
        try {
            val service = serviceProxy.getService()
            val result = service?.sendBuffer(buffer.buffer, 0, buffer.length)
            LOGGER.debug("sendBuffer result: $result")
            return result == 0
        } catch (e: Exception) {
            // An unset serviceProxy throws here too, so it is logged and gives false.
            LOGGER.warn("", e)
        }
        return false
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(CommMessageSenderAndroid::class.java)
    }
}
