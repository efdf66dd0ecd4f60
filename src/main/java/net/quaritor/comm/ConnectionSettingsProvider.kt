/*
 * Describes where and how to connect. Implementers supply the server list, the per-server proxy
 * and the signing key, while defaults cover reconnect delay, pulse timeout, auto-reconnect and the
 * service intent action. A process-wide protocol version lives in the companion object and can be
 * switched between COMM and COMM2.
 */
package net.quaritor.comm

import kotlin.jvm.JvmStatic
import net.quaritor.comm.communication.net.proxy.ProxySettings
import net.quaritor.comm.connectionsettings.DeploymentServer
import net.quaritor.comm.connectionsettings.DeploymentServerList
import org.slf4j.Logger
import org.slf4j.LoggerFactory

interface ConnectionSettingsProvider {
    fun getServers(): DeploymentServerList

    fun getDeviceNetworkProxy(deploymentServer: DeploymentServer): ProxySettings?

    val senderMessagesSignKey: String

    val reconnectDelay: Int
        get() = 30000

    val pulseTimeout: Int
        get() = 300000

    fun isAutoReconnect(): Boolean {
        return true
    }

    fun getMuxServiceIntentAction(): String {
        return DEFAULT_MUX_SERVICE_INTENT_ACTION
    }

    companion object {
        const val COMM: Int = 1
        const val COMM2: Int = 2

        const val DEFAULT_MUX_SERVICE_INTENT_ACTION: String = "net.quaritor.comm.START_SERVICE"

        private val LOGGER: Logger = LoggerFactory.getLogger(ConnectionSettingsProvider::class.java)

        @JvmStatic
        var supportedVersion: Int = COMM
            set(ver) {
                if (ver == COMM || ver == COMM2) {
                    LOGGER.debug("Change to COMM{}", ver)
                    field = ver
                } else {
                    LOGGER.error("Version {} should be only COMM or COMM2", ver)
                }
            }
    }
}
