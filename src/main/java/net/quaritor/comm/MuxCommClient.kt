/*
 * Connects an AndroidCommClient through a CommMuxServiceProxy. The init block builds the proxy
 * with a callback that passes connection events to every ConnectionHandler and sends incoming byte
 * ranges to the inherited process method. The same proxy is handed to the sender, so outgoing
 * messages go through it too. connect and disconnect override the base versions and only ask the
 * proxy to get or release the service. Connection state changes then arrive later through the
 * callback.
 */
package net.quaritor.comm

import android.content.Context
import javax.inject.Inject
import javax.inject.Provider
import net.quaritor.comm.communication.net.ConnectionFactory
import net.quaritor.comm.misc.SotiDataBuffer
import org.slf4j.LoggerFactory

class MuxCommClient @Inject constructor(
    context: Context,
    handleTypes: ByteArray,
    commMessages: Map<Int, @JvmSuppressWildcards Provider<CommMsgBase>>,
    messageHandlers: Map<Int, @JvmSuppressWildcards MessageHandler<*>>,
    rawBufferHandler: RawBufferHandler,
    private val connectionHandlers: Set<ConnectionHandler>,
    senderAndroid: CommMessageSenderAndroid,
    connectionSettingsProvider: ConnectionSettingsProvider?,
    connectionFactory: ConnectionFactory?,
    exceptionHandler: ExceptionHandler)
    : AndroidCommClient(context, commMessages, messageHandlers, rawBufferHandler, connectionHandlers, senderAndroid, connectionSettingsProvider, connectionFactory, exceptionHandler) {

    val serviceProxy: CommMuxServiceProxy
    /**
     * Falls back to the built-in action when the settings provider is null or returns null for it.
     */
    private val intentAction: String = connectionSettingsProvider?.getMuxServiceIntentAction() ?: "net.quaritor.comm.START_SERVICE"

    init {
        // The connection events run inside runSynchronized, the same wrapper that connect and
        // disconnect use. onBufferRead does not, so incoming data is processed outside that
        // wrapper.
        serviceProxy = CommMuxServiceProxy(context, handleTypes, intentAction, object : ICommMuxCallback.Stub() {
            override fun onConnecting() {
                this@MuxCommClient.runSynchronized {
                    this@MuxCommClient.connectionHandlers.forEach {
                        try {
                            // Each handler is called inside its own try block. If one handler
                            // throws, the error is logged and the remaining handlers still get the
                            // event.
                            it.onConnecting(null)
                        } catch (ex: java.lang.Exception) {
                            LOGGER.error("Failed to call onConnecting callback method", ex)
                        }
                    }
                }
            }

            override fun onConnected() {
                this@MuxCommClient.runSynchronized {
                    this@MuxCommClient.connectionHandlers.forEach {
                        try {
                            it.onConnected(null)
                        } catch (ex: java.lang.Exception) {
                            LOGGER.error("Failed to call onConnected callback method", ex)
                        }
                    }
                }
            }

            override fun onDisconnected() {
                this@MuxCommClient.runSynchronized {
                    this@MuxCommClient.connectionHandlers.forEach {
                        try {
                            it.onDisconnected(null)
                        } catch (ex: java.lang.Exception) {
                            LOGGER.error("Failed to call onDisconnected callback method", ex)
                        }
                    }
                }
            }

            override fun onBufferRead(data: ByteArray?, offset: Int, length: Int) {
                // A null array is logged and dropped, so nothing is wrapped or processed for it.
                if (data == null) {
                    MuxCommClient.LOGGER.warn("received null data")
                    return
                }

                // Only the offset and length slice is wrapped. For example, offset 4 and length 10
                // hand bytes 4 through 13 to process.
                this@MuxCommClient.process(SotiDataBuffer.wrap(data, offset, length))
            }
        })

        // Set during construction, so the sender holds this proxy as soon as the client exists.
        senderAndroid.serviceProxy = serviceProxy
    }

    override fun connect() {
        this.runSynchronized {
            MuxCommClient.LOGGER.info("connect through Mobicontrol Mux")
            this.serviceProxy.getService()
        }
    }

    override fun disconnect() {
        this.runSynchronized {
            try {
                // A failure to release is logged and swallowed, so disconnect does not pass it on
                // to the caller.
                this.serviceProxy.releaseService()
            } catch (ex: java.lang.Exception) {
                LOGGER.error("error when release service ", ex)
            }
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(MuxCommClient::class.java)
    }
}
