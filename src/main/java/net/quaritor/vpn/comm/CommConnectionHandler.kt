/*
 * Turns the comm client's connection callbacks into one StateFlow that holds Disconnected,
 * Connecting or Connected, starting at Disconnected.
 */
package net.quaritor.vpn.comm

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.quaritor.comm.ConnectionHandler
import net.quaritor.comm.connectionsettings.DeploymentServer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Keeps the comm client's connection events in [commConnectionStateFlow]. */
class CommConnectionHandler : ConnectionHandler {
    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    override fun onConnecting(server: DeploymentServer?) {
        logger.debug("onConnecting")
        state.value = Connecting
    }

    override fun onConnected(server: DeploymentServer?) {
        logger.debug("onConnected")
        state.value = Connected
    }

    /**
     * The exception goes only to the log; the state drops to Disconnected whatever the cause,
     * including a null exception.
     */
    override fun onDisconnected(e: Exception?) {
        logger.debug("onDisconnected", e)
        state.value = Disconnected
    }

    companion object {
        /**
         * Held in the companion, so every instance writes the same flow, and readers see the
         * latest event whichever handler received it.
         */
        private val state = MutableStateFlow<CommConnectionState>(Disconnected)

        /** Process-wide, like the comm client it follows. */
        val commConnectionStateFlow: StateFlow<CommConnectionState> = state
    }
}
