/*
 * Ties each proxy kind to its java.net Proxy.Type and builds a socket that is already connected
 * through that proxy to a deployment server. SOCKS creates the socket from the ConnectionFactory
 * and connects it itself, while HTTP leaves both steps to the factory. valueOfIgnoreCase turns a
 * string into a constant.
 */
package net.quaritor.comm.communication.net.proxy

import net.quaritor.comm.communication.net.ConnectionFactory
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket

enum class ProxyType(val type: Proxy.Type) {

    SOCKS(Proxy.Type.SOCKS) {
        override fun createConnectedProxySocket(connectionFactory: ConnectionFactory, proxySocketAddress: InetSocketAddress,
                                                deploymentServerAddress: InetSocketAddress): Socket {
            val socket = connectionFactory.createSocksProxySocket(proxySocketAddress)
            try {
                socket.connect(deploymentServerAddress)
            } catch (e: Exception) {
                // A failed connect closes the socket so it is not left open; any close failure is
                // attached to the original exception as suppressed before that exception is
                // rethrown.
                try {
                    socket.close()
                } catch (closeException: Exception) {
                    e.addSuppressed(closeException)
                }
                throw e
            }
            return socket
        }
    },
    HTTP(Proxy.Type.HTTP) {
        override fun createConnectedProxySocket(connectionFactory: ConnectionFactory, proxySocketAddress: InetSocketAddress,
                                                deploymentServerAddress: InetSocketAddress): Socket {
           return connectionFactory.createHttpProxySocketAndConnect(proxySocketAddress, deploymentServerAddress)
        }
    };

    abstract fun createConnectedProxySocket(connectionFactory: ConnectionFactory, proxySocketAddress: InetSocketAddress,
                                            deploymentServerAddress: InetSocketAddress): Socket

    companion object {
        private val DEFAULT_TYPE = SOCKS

        @JvmStatic
        fun valueOfIgnoreCase(type: String?): ProxyType {
            for (proxyType in values()) {
                // Matches the Proxy.Type name, so "socks" picks SOCKS and "Http" picks HTTP.
                if (proxyType.type.toString().equals(type, ignoreCase = true)) {
                    return proxyType
                }
            }
            // Null, empty, "DIRECT" or unknown strings all fall back to SOCKS.
            return DEFAULT_TYPE
        }
    }
}
