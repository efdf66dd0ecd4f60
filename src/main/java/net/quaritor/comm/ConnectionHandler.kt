/*
 * Defines connection lifecycle callbacks whose default bodies only log at debug level, so
 * implementers override just the events they need.
 */
package net.quaritor.comm

import net.quaritor.comm.connectionsettings.DeploymentServer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

interface ConnectionHandler {

    fun onConnecting(server: DeploymentServer?) {
        LOGGER.debug("Connecting to {}", server)
    }

    fun onConnected(server: DeploymentServer?) {
        LOGGER.debug("Connected to {}", server)
    }

    fun onDisconnected(e: Exception?) {
        LOGGER.debug("Disconnected", e)
    }

    fun onCertificateError(e: CertificateException, chain: Array<X509Certificate>, authType: String, hostName: String) {
        // SLF4J treats the trailing exception, which has no matching placeholder, as the throwable
        // to log together with its stack trace.
        LOGGER.debug("Certificate error authType:{}, hostName:{}, chain: {}", authType, hostName, chain, e)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(ConnectionHandler::class.java)
    }

}
