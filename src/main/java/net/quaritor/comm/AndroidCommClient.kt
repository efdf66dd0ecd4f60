/*
 * Wraps the shared client's buffer processing in a partial wake lock, so the CPU stays awake while
 * an incoming buffer is handled. All other injected collaborators pass unchanged to CommClient.
 */
package net.quaritor.comm

import android.content.Context
import android.os.PowerManager
import javax.inject.Inject
import javax.inject.Provider
import net.quaritor.comm.communication.net.ConnectionFactory
import net.quaritor.comm.misc.SotiDataBuffer
import org.slf4j.LoggerFactory

/**
 * Android specific communication client.
 */
open class AndroidCommClient @Inject
constructor(context: Context,
            commMessages: Map<Int, @JvmSuppressWildcards Provider<CommMsgBase>>,
            messageHandlers: Map<Int, @JvmSuppressWildcards MessageHandler<*>>,
            rawBufferHandler: RawBufferHandler,
            connectionHandlers: Set<@JvmSuppressWildcards ConnectionHandler>,
            senderAndroid: CommMessageSender,
            connectionSettingsProvider: ConnectionSettingsProvider?,
            connectionFactory: ConnectionFactory?,
            exceptionHandler: ExceptionHandler) : CommClient(commMessages, messageHandlers, rawBufferHandler, connectionHandlers, connectionSettingsProvider, connectionFactory, senderAndroid, exceptionHandler) {

    // One lock is created per instance, tagged with the instance's toString(), and reused by every
    // process call.
    private val wakeLock: PowerManager.WakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, toString())

    override fun process(buffer: SotiDataBuffer) {
        try {
            // No timeout is given, so the lock is held until the finally block releases it.
            wakeLock.acquire()
            super.process(buffer)
        } finally {
            // Releasing a lock that is not held throws. The check turns a failed acquire, or a
            // release made elsewhere, into a log line instead of an exception that would hide one
            // from super.process.
            if (wakeLock.isHeld) {
                wakeLock.release()
            } else {
                LOGGER.error("Wake lock is already released!")
            }
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(AndroidCommClient::class.java)
    }

}
