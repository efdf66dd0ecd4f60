/*
 * Starts and stops the comm client on request, but only when its current connection state calls
 * for it. connect and disconnect both return at once and do their work in a coroutine on the IO
 * dispatcher. Each reads one state from the injected flow while holding a shared mutex, so
 * overlapping requests are checked one after another. Connected and Connecting count as active,
 * and any other state counts as disconnected.
 */
package net.quaritor.vpn

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import net.quaritor.comm.CommClient
import net.quaritor.vpn.comm.CommConnectionState
import net.quaritor.vpn.comm.Connected
import net.quaritor.vpn.comm.Connecting
import net.quaritor.vpn.util.DispatcherProvider

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Singleton
class CommConnector @Inject constructor(
    internal val commClient: CommClient,
    private val commConnectionStateFlow: Flow<CommConnectionState>,
    private val dispatchers: DispatcherProvider
) {
    internal val logger: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later connect or
     * disconnect requests still run.
     */
    private val scope = CoroutineScope(dispatchers.io() + SupervisorJob())
    private val commConnectionMutex = Mutex()

    fun connect() {
        logger.debug("connect()")

        scope.launch {
            connectIfNeeded()
        }
    }

    private suspend fun connectIfNeeded() {
        commConnectionMutex.withLock {
            // take(1) ends the collect after the first emitted state, which releases the lock;
            // until the flow emits, the mutex stays held and later requests wait.
            commConnectionStateFlow.take(1).collect { connectionState ->
                logger.debug("connectionState:$connectionState")
                // Connecting is treated like Connected, so a second connect request during a
                // connection attempt does nothing.
                if (connectionState is Connected || connectionState is Connecting) {
                    logger.debug("comm-client is already connected. Do nothing.")
                } else {
                    logger.debug("comm-client is disconnected. Connect.")
                    commClient.connect()
                }
            }
        }
    }

    fun disconnect() {
        logger.debug("disconnect()")

        scope.launch {
            commConnectionMutex.withLock {
                // Same check as connectIfNeeded with the branches reversed: only an active or
                // pending connection is torn down.
                commConnectionStateFlow.take(1).collect { connectionState ->
                    logger.debug("connectionState:$connectionState")
                    if (connectionState is Connected || connectionState is Connecting) {
                        logger.debug("comm-client is connecting or connected. Disconnect.")
                        commClient.disconnect()
                    } else {
                        logger.debug("comm-client is already disconnected. Do nothing.")
                    }
                }
            }
        }
    }
}
