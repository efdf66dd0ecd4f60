/*
 * Tears down the connection: closes the three sockets, cancels child coroutines and subscriber
 * jobs, closes every channel with the cause, clears the connection fields, then calls
 * onDisconnect. Any throwable is logged rather than propagated, and isDisconnecting is reset in
 * every case.
 */
package net.quaritor.comm

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren

private suspend fun CommClient.disconnectInternal(exception: Exception?) {
    try {
        CommClient.LOGGER.debug("Disconnecting" + (if (exception == null) "" else " with exception: $exception"))
        //Close sockets
        try {
            // Each close has its own try block so one failing socket does not leave the others
            // open.
            socket?.close()
        } catch (ex: IOException) {
            CommClient.LOGGER.error("Socket closing Exception ", ex)
        }
        try {
            activeSocket?.close()
        } catch (ex: IOException) {
            CommClient.LOGGER.error("active Socket closing Exception ", ex)
        }
        try {
            proxiedSocket?.close()
        } catch (ex: IOException) {
            CommClient.LOGGER.error("proxied Socket closing Exception ", ex)
        }
        socket = null
        activeSocket = null
        proxiedSocket = null

        //Cancel coroutines and Close Channels
        clientCoroutineScope.coroutineContext[Job]?.cancelChildren(CancellationException("Disconnecting"))

        muxSubscribers.values.forEach {
            it.processJob?.cancel(CancellationException("Disconnecting"))
            // A non-null exception makes receivers fail with that cause, while null closes the
            // channel normally.
            it.incomingChannel?.close(exception)
        }
        commMessageSender.outgoingChannel?.close(exception)
        commMessageSender.sendCompleteChannel?.close(exception)
        incomingChannel?.close(exception)

        commMessageSender.outgoingChannel = null
        commMessageSender.sendCompleteChannel = null
        incomingChannel = null

        wireProtocol = null
        when (server) {
            null -> CommClient.LOGGER.error("Trying to disconnect when server = null")
            else -> server = null
        }

        onDisconnect(exception)
    } catch (ex:Throwable) {
        CommClient.LOGGER.error("Exception happened during disconnecting", ex)
    } finally {
        isDisconnecting = false
    }
}
