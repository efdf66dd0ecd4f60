/*
 * Creates the sockets used to reach a deployment server: plain sockets, TLS sockets, SOCKS-routed
 * sockets and HTTP CONNECT tunnels through a proxy. TLS sockets take their SSLContext from
 * getTlsContext. It builds a new context on each call, using either a PermissiveTrustManager or a
 * DelegatingX509TrustManager together with client key managers loaded from tlsSettingsProvider.
 * The tunnel path writes a CONNECT request, reads the proxy's reply up to the blank line and keeps
 * the socket only on a 200 status. That socket fits createSecureProxiedSocket's underlying
 * parameter.
 */
package net.quaritor.comm.communication.net

import com.google.common.annotations.VisibleForTesting

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.nio.charset.Charset
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.StringTokenizer

import javax.inject.Inject
import javax.inject.Singleton
import javax.net.SocketFactory
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager

import net.quaritor.comm.ConnectionHandler
import net.quaritor.comm.ServiceLocator
import net.quaritor.comm.TlsSettingsProvider
import net.quaritor.comm.connectionsettings.DeploymentServer
import net.quaritor.ssl.DelegatingX509TrustManager
import net.quaritor.ssl.PermissiveTrustManager

import org.slf4j.LoggerFactory

@Singleton
class ConnectionFactory @Inject constructor(private val tlsSettingsProvider: TlsSettingsProvider, private val connectionHandlers: Set<@JvmSuppressWildcards ConnectionHandler>) {

    /**
     * Fetched once at construction and shared by every non-permissive trust manager that
     * getTlsContext creates.
     */
    private val delegatingTrustChecker = ServiceLocator.getDelegatingTrustChecker(tlsSettingsProvider)

    @Throws(ConnectionFactoryException::class)
    fun createPlainSocket(timeout: Int): Socket {
        // Nullable so the catch can close a socket that was created before setting the timeout
        // failed; closeQuietly ignores null.
        var socket: Socket? = null
        try {
            LOGGER.warn("Not using TLS")
            // The default factory returns an unconnected socket, and soTimeout then bounds each
            // blocking read in milliseconds.
            socket = SocketFactory.getDefault().createSocket()
            socket.soTimeout = timeout
            return socket
        } catch (e: IOException) {
            closeQuietly(socket)
            throw ConnectionFactoryException(e)
        }
    }

    @Throws(ConnectionFactoryException::class)
    fun createSecuredSocket(server: DeploymentServer, readWriteTimeout: Int, isPermissive: Boolean): Socket {
        try {
            // Returns an unconnected SSLSocket; any exception, including a missing TLS algorithm
            // from getTlsContext, is wrapped in ConnectionFactoryException.
            val sslSocket = getTlsContext(server.host, isPermissive)
                    .socketFactory
                    .createSocket() as SSLSocket
            enableTLSProtocolsOnSocket(sslSocket)
            commonDSSocketSettings(readWriteTimeout, sslSocket)
            return sslSocket
        } catch (e: Exception) {
            throw ConnectionFactoryException(e)
        }
    }

    @Throws(ConnectionFactoryException::class)
    fun createSecureProxiedSocket(server: DeploymentServer, proxySocketAddress: InetSocketAddress,
                                  underlying: Socket?, readWriteTimeout: Int, isPermissive: Boolean): SSLSocket {
        try {
            // Layers TLS over an already connected socket, such as an HTTP proxy tunnel, naming
            // the server's host and port for the session; AUTO_CLOSE makes closing the TLS socket
            // close the underlying one too.
            val sslSocket = getTlsContext(server.host, isPermissive)
                    .socketFactory
                    .createSocket(underlying, server.host,
                            server.port, AUTO_CLOSE) as SSLSocket
            commonDSSocketSettings(readWriteTimeout, sslSocket)
            return sslSocket
        } catch (e: Exception) {
            throw ConnectionFactoryException(e)
        }
    }

    fun createSocksProxySocket(inetSocketAddress: InetSocketAddress?): Socket = Socket(Proxy(Proxy.Type.SOCKS, inetSocketAddress))

    @Throws(IOException::class)
    fun createHttpProxySocketAndConnect(proxyAddress: InetSocketAddress, destinationAddress: InetSocketAddress): Socket {
        LOGGER.debug("Connecting via HTTP proxy '{}' to destination '{}'", proxyAddress, destinationAddress)

        // createSocket sits outside the try because if it fails there is no socket to close.
        val request = buildRequest(destinationAddress)
        val socket = createSocket(proxyAddress.hostName, proxyAddress.port)
        try {
            val outputStream = socket.getOutputStream()
            sendRequest(outputStream, request)

            val inputStream = socket.getInputStream()
            val reply = receiveReply(inputStream)
            // A 407 reply, for example, throws ConnectException, which the catch below also takes
            // as an IOException, so the socket is closed before rethrowing.
            if (!isHttpSuccessReply(reply)) {
                throw ConnectException(String.format("Received failure reply '%s'", reply))
            }
        } catch (e: IOException) {
            closeQuietly(socket)
            throw e
        }

        LOGGER.debug("Connected successfully")
        return socket
    }

    @VisibleForTesting
    @Throws(IOException::class)
    internal fun createSocket(hostName: String, port: Int): Socket = Socket(hostName, port)

    fun isTls(): Boolean = tlsSettingsProvider.isTls

    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    fun getTlsContext(hostName: String, isPermissive: Boolean): SSLContext {
        val tlsContext = SSLContext.getInstance("TLS")

        val x509TrustManager: X509TrustManager
        val keyManager: Array<KeyManager?>?
        if (isPermissive) {
            x509TrustManager = PermissiveTrustManager()
            keyManager = null
        } else {
            x509TrustManager = DelegatingX509TrustManager(delegatingTrustChecker, hostName, connectionHandlers)
            keyManager = enforceUsageOfMcClientCertificate()
        }
        tlsContext.init(keyManager, arrayOf<TrustManager>(x509TrustManager), SecureRandom())

        return tlsContext
    }

    private fun enforceUsageOfMcClientCertificate(): Array<KeyManager?>? {
        val keyManagerArray = try {
            // With no keystore the let yields null; a missing password becomes an empty char
            // array.
            tlsSettingsProvider.clientAuthenticationKeyStore?.let { clientAuthenticationKeyStore ->
                val password = tlsSettingsProvider.clientAuthenticationPassword ?: "".toCharArray()
                val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                kmf.init(clientAuthenticationKeyStore, password)
                kmf.getKeyManagers()
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load client certificate", e)
            null
        }
        if (keyManagerArray == null) return null

        val keyManagers = arrayOfNulls<KeyManager>(keyManagerArray.size)
        // Keeps array length and order: each X509KeyManager is wrapped, other kinds are copied
        // unchanged.
        for (i in keyManagerArray.indices) {
            val keyManager = keyManagerArray[i]
            if (keyManager is X509KeyManager) {
                keyManagers[i] = MobiControlEnforcedKeyManager(keyManager)
            } else {
                keyManagers[i] = keyManager
            }
        }

        return keyManagers
    }

    /**
     * Forwards each alias lookup with issuers replaced by null, which the X509KeyManager contract
     * reads as any issuer, so the configured client certificate can be offered whatever CAs the
     * server names; chain and key lookups pass straight through.
     */
    private class MobiControlEnforcedKeyManager(private val keyManager: X509KeyManager) : X509KeyManager {

        override fun getClientAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? =
                keyManager.getClientAliases(keyType, null)

        override fun chooseClientAlias(keyType: Array<String>?, issuers: Array<Principal>?, socket: Socket?): String? =
                keyManager.chooseClientAlias(keyType, null, socket)

        override fun getServerAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? =
                keyManager.getServerAliases(keyType, null)

        override fun chooseServerAlias(keyType: String?, issuers: Array<Principal>?, socket: Socket?): String? =
                keyManager.chooseServerAlias(keyType, null, socket)

        override fun getCertificateChain(alias: String?): Array<X509Certificate>? = keyManager.getCertificateChain(alias)

        override fun getPrivateKey(alias: String?): PrivateKey? = keyManager.getPrivateKey(alias)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ConnectionFactory::class.java)

        private const val AUTO_CLOSE = true
        private const val CARRIAGE_RETURN = '\r'
        private const val LINE_FEED = '\n'
        /**
         * Caps the stored status line; longer lines are cut at this length.
         */
        private const val REPLY_BUFFER_SIZE = 200
        private const val HTTP_OK_CODE = "200"
        private const val HTTP_CHARSET_NAME = "ASCII7"
        private const val HTTP_PROTOCOL_ID = "HTTP"
        /**
         * A blank line ends the headers: two line feeds with only carriage returns between them.
         */
        private const val HEADER_ENDING_NEWLINE_COUNT = 2

        private fun commonDSSocketSettings(readWriteTimeout: Int, socket: SSLSocket) {
            socket.soTimeout = readWriteTimeout
        }

        private fun buildRequest(destinationAddress: InetSocketAddress): String {
            // For host h and port 443 this yields CONNECT h:443 HTTP/1.1, one header and the
            // closing blank line; getHostName may do a reverse lookup if the address was built
            // from an IP.
            val request = String.format("CONNECT %s:%d HTTP/1.1\r\n" +
                    "User-Agent: Mozilla/5.0 (Linux; Android)\r\n\r\n",
                    destinationAddress.hostName, destinationAddress.port)
            return request
        }

        @Throws(IOException::class)
        private fun sendRequest(outputStream: OutputStream, request: String) {
            val charset = Charset.forName(HTTP_CHARSET_NAME)
            val bytes = request.toByteArray(charset)
            outputStream.write(bytes)
            // Flushing sends the request before receiveReply blocks waiting for the answer.
            outputStream.flush()
        }

        /**
         * Reads byte by byte, so nothing past the blank line is consumed and tunnel data stays on
         * the stream. For HTTP/1.1 200 OK, CRLF, Via: x, CRLF, CRLF: the first LF sets the count
         * to 1 and stops storing, Via resets it to 0, and the next two LFs reach 2, returning
         * HTTP/1.1 200 OK. An early end of stream throws ConnectException.
         */
        @Throws(IOException::class)
        private fun receiveReply(inputStream: InputStream): String {
            val reply = ByteArray(REPLY_BUFFER_SIZE)
            var writeReply = true
            var newLineCount = 0
            var pos = 0

            while (newLineCount < HEADER_ENDING_NEWLINE_COUNT) {
                val nextChar = inputStream.read()
                if (nextChar < 0) {
                    throw ConnectException("Unexpected end of file")
                }

                if (nextChar == LINE_FEED.toInt()) {
                    ++newLineCount
                    writeReply = false
                } else if (nextChar == CARRIAGE_RETURN.toInt()) {
                    // skip
                } else {
                    if (writeReply && pos < REPLY_BUFFER_SIZE) {
                        reply[pos] = nextChar.toByte()
                        pos++
                    }
                    // Any other byte resets the count, so only consecutive line feeds end the
                    // loop.
                    newLineCount = 0
                }
            }

            val charset = Charset.forName(HTTP_CHARSET_NAME)
            return String(reply, 0, pos, charset)
        }

        private fun isHttpSuccessReply(reply: String): Boolean {
            // The first token must start with HTTP and the second must equal 200; an empty reply
            // or missing code gives false.
            val tokenizer = StringTokenizer(reply, " ")
            if (tokenizer.hasMoreElements()) {
                val protocolVersion = tokenizer.nextToken()
                if (protocolVersion.startsWith(HTTP_PROTOCOL_ID) && tokenizer.hasMoreElements()) {
                    val code = tokenizer.nextToken()
                    return HTTP_OK_CODE == code
                }
            }
            return false
        }

        private fun enableTLSProtocolsOnSocket(sslSocket: SSLSocket?) {
            // Widens the enabled set to every protocol the provider supports; a null socket is
            // ignored.
            sslSocket?.let { it.enabledProtocols = it.supportedProtocols }
        }

        /**
         * Closes a stream avoiding a checked exception.
         *
         * @param closeable the stream to close, may be null
         */
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ioe: IOException) {
                    // A close failure is only logged, so callers still rethrow their original
                    // exception.
                    LOGGER.error("Trying to close opened stream.", ioe)
                }
            }
        }
    }
}
