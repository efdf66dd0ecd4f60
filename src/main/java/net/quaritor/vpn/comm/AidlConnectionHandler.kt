package net.quaritor.vpn.comm

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Told when the agent binds LaunchService with its callback and when the agent's process dies. */
class AidlConnectionHandler {
    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    @Volatile
    var isConnected = false
        private set

    fun onAidlConnected() {
        logger.info("agent connected")
        isConnected = true
    }

    fun onAidlDisconnected() {
        logger.info("agent disconnected")
        isConnected = false
    }
}
