package net.quaritor.vpn.comm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.quaritor.comm.CommMessageSenderAndroid
import net.quaritor.comm.CommMsgBase
import net.quaritor.vpn.util.DispatcherProvider
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Sends messages one after another in the order given; a message the mux does not take is tried
 * again until it goes out, so callers need not wait for the link.
 */
class CommMessageSenderQueue(
    private val sender: CommMessageSenderAndroid,
    dispatchers: DispatcherProvider
) {
    private val logger: Logger = LoggerFactory.getLogger(javaClass)
    private val queue = Channel<CommMsgBase>(Channel.UNLIMITED)
    private val scope = CoroutineScope(dispatchers.io() + SupervisorJob())

    init {
        scope.launch {
            for (message in queue) {
                var delayMs = RETRY_DELAY_MS
                while (!sender.sendMessage(message)) {
                    logger.warn("sending $message failed, retry in ${delayMs}ms")
                    delay(delayMs)
                    delayMs = (delayMs * 2).coerceAtMost(MAX_RETRY_DELAY_MS)
                }
            }
        }
    }

    fun send(message: CommMsgBase) {
        queue.trySend(message)
    }

    private companion object {
        const val RETRY_DELAY_MS = 1_000L
        const val MAX_RETRY_DELAY_MS = 60_000L
    }
}
