/*
 * Keeps one client connection to a deployment server and routes binary messages over it. connect,
 * disconnect and reconnect run on a controlling scope, one at a time under a mutex.
 * connectInternal tries each configured server, first through a proxy and then directly, and
 * setupCurrentServer creates the wire protocol, fresh channels and worker coroutines on the client
 * scope. readIncoming hands each buffer either to mux subscribers whose type sets match or to
 * incomingChannel, which processIncoming decodes under a pulse timeout, while writeOutGoing drains
 * commMessageSender's outgoing channel. Any worker failure calls disconnectInternal, which cancels
 * the workers, closes sockets, clears state and may schedule a reconnect.
 */
package net.quaritor.comm

import com.google.common.annotations.VisibleForTesting
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Provider
import javax.net.ssl.SSLSocket
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.quaritor.comm.communication.net.ConnectionFactory
import net.quaritor.comm.communication.net.MCWireMessageDecoder
import net.quaritor.comm.communication.net.MobiControlWireProtocol
import net.quaritor.comm.communication.net.WireProtocol
import net.quaritor.comm.communication.net.proxy.ProxySettings
import net.quaritor.comm.connectionsettings.DeploymentServer
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.comm.mux.CommMuxCallback
import net.quaritor.comm.mux.CommMuxSubscriber
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Primary constructor takes both coroutine scopes as arguments so tests can supply their own.
 * clientCoroutineScope holds the per-connection workers, mux jobs and cache timers.
 * controllingScope holds connect, disconnect and reconnect jobs.
 */
@Suppress("TooManyFunctions")
open class CommClient(
    // Handlers
    messageProviders: Map<Int, Provider<CommMsgBase>>,
    private val messageHandlers: Map<Int, MessageHandler<*>?>,
    private val rawBufferHandler: RawBufferHandler,
    connectionHandlers: Set<ConnectionHandler>,
    // Settings
    private val connectionSettingsProvider: ConnectionSettingsProvider?,
    connectionFactory: ConnectionFactory?,
    // Needs
    val commMessageSender: CommMessageSender,
    // Helpers
    @VisibleForTesting internal val clientCoroutineScope: CoroutineScope,
    private val controllingScope: CoroutineScope,
    private val exceptionHandler: ExceptionHandler
) {

    /**
     * Builds two separate supervisor scopes on Dispatchers.IO, so a failing worker cannot cancel
     * its siblings or the controlling jobs.
     */
    @Inject
    constructor(
        messageProviders: Map<Int, @JvmSuppressWildcards Provider<CommMsgBase>>,
        messageHandlers: Map<Int, @JvmSuppressWildcards MessageHandler<*>?>,
        rawBufferHandler: RawBufferHandler,
        connectionHandlers: Set<@JvmSuppressWildcards ConnectionHandler>,
        // Settings
        connectionSettingsProvider: ConnectionSettingsProvider?,
        connectionFactory: ConnectionFactory?,
        commMessageSender: CommMessageSender,
        exceptionHandler: ExceptionHandler
    ) : this(
        messageProviders,
        messageHandlers,
        rawBufferHandler,
        connectionHandlers,
        connectionSettingsProvider,
        connectionFactory,
        commMessageSender,
        constructClientCoroutineScope(),
        constructControllingCoroutineScope(),
        exceptionHandler
    )

    // Internal members
    private val controllingMutex = Mutex()
    /**
     * Schedules the action and returns at once; the caller neither waits nor sees its exceptions,
     * which the handler only logs. Actions run one at a time because each holds controllingMutex.
     * Mutex is not reentrant, so code inside an action must not take controllingMutex directly.
     * Nested runSynchronized calls only launch new jobs, so they cannot deadlock.
     */
    protected fun runSynchronized(action: suspend () -> Unit) {
        controllingScope.launch(CoroutineName(CONTROLLING_MUTEX_LOCK_NAME) + CoroutineExceptionHandler { _, throwable ->
            LOGGER.error("Unhandled exception while holding controlling lock", throwable)
        }) {
            controllingMutex.withLock {
                action()
            }
        }
    }

    // Connection members
    private var socket: Socket? = null

    /**
     * Soti socket provider. Opens a connection, then whenever requested by other part of library returns it to it.
     */
    private val connectionFactory: ConnectionFactory? = connectionFactory

    /**
     * Socket provided by SOTI socket provider.
     */
    private var activeSocket: Socket? = null

    /**
     * Proxy socket provided by SOTI socket provider
     *
     * @see ConnectionFactory
     */
    private var proxiedSocket: Socket? = null

    /**
     * Wire protocol instance, used to write and read buffer, converting it to/from socket
     *
     * @see WireProtocol
     */
    @VisibleForTesting
    internal var wireProtocol: WireProtocol? = null

    /**
     * Buffer of messages read and waiting to be processed
     */
    @VisibleForTesting
    internal var incomingChannel: Channel<SotiDataBuffer>? = null

    /**
     * Set before the asynchronous teardown starts and cleared inside it. Failures from all three
     * workers therefore collapse into a single teardown.
     */
    @VisibleForTesting
    @get:Synchronized
    @set:Synchronized
    internal var disconnecting = false

    /**
     * Set by disconnect and reset at every connectInternal. It only chooses between a debug log
     * and an error log when a socket read or write fails.
     */
    private val disconnectedOnDemand = AtomicBoolean()

    /**
     * The key is read from the provider on every verification, so a changed key applies to the
     * next message. With no provider the verifier gets null.
     */
    private val signatureVerifier = SignatureVerifier {
        connectionSettingsProvider?.senderMessagesSignKey
    }

    private val messageDecoder: MCWireMessageDecoder = ServiceLocator.getWireMessageDecoder(messageProviders)
    /**
     * Forwards connection events to every mux subscriber through tryCallBack, so one throwing
     * callback does not stop the rest. A dead remote callback is removed. The server and exception
     * arguments are not passed on.
     */
    private val muxConnectionBroadcast: ConnectionHandler = object : ConnectionHandler {
        override fun onConnecting(server: DeploymentServer?) {
            muxSubscribers.entries.forEach {
                tryCallBack(it.key, it.value) { it.onConnecting() }
            }
        }

        override fun onConnected(server: DeploymentServer?) {
            muxSubscribers.entries.forEach {
                tryCallBack(it.key, it.value) { it.onConnected() }
            }
        }

        override fun onDisconnected(e: Exception?) {
            muxSubscribers.entries.forEach {
                tryCallBack(it.key, it.value) { it.onDisconnected() }
            }
        }
    }
    /**
     * Every connection event goes through this set: the injected handlers plus the mux broadcast.
     */
    private val plusMuxHandlers = connectionHandlers + muxConnectionBroadcast

    /**
     * Keys are the random UUID strings returned by addMuxSubscriber. A concurrent map is used
     * because worker coroutines iterate it while callers add and remove entries.
     */
    @VisibleForTesting
    internal val muxSubscribers: MutableMap<String, CommMuxSubscriber> = ConcurrentHashMap()

    /**
     * This object holds all required information about server and it's connection state.
     * Not `null` if connected, `null` otherwise
     *
     * @see DeploymentServer
     */
    @get:Synchronized
    @set:Synchronized
    @set:VisibleForTesting
    var server: DeploymentServer? = null
        /**
         * Non-null only from setupCurrentServer until teardown; connectInternal treats non-null as
         * already connected.
         */
        internal set

    open fun connect() {
        runSynchronized {
            connectInternal()
        }
    }

    /**
     * Always runs while holding controllingMutex, through runSynchronized or the reconnect job.
     * Servers are tried in list order and the loop stops at the first success. Example: with
     * servers A and B, if A throws, the error is logged and B is tried; if B connects, handlers
     * get onConnected(B). If none connects, onDisconnect(null) may schedule another round.
     */
    private fun connectInternal() {
        LOGGER.debug("Connecting")
        // Reset before any early return, so later failures on this attempt are logged as errors.
        disconnectedOnDemand.set(false)
        if (connectionSettingsProvider == null) {
            LOGGER.error("ConnectionSettingsProvider is null")
            return
        }
        val connectionSettingsProvider: ConnectionSettingsProvider = connectionSettingsProvider
        if (server != null) {
            LOGGER.debug("Already connected")
            return
        }
        // The run block lets return@run leave the server loop on success or when stopped.
        run {
            connectionSettingsProvider.getServers().forEach { s ->
                if (stopped) return@run
                // Handlers get one onConnecting for each candidate server, not one per connect
                // call.
                plusMuxHandlers.forEach {
                    try {
                        it.onConnecting(s)
                    } catch (e: Exception) {
                        LOGGER.error("Failed to notify onConnecting event for connection handler", e)
                    }
                }
                try {
                    // A proxy attempt that yields null, from a missing factory or any failure,
                    // falls back to a direct connection to the same server.
                    val deviceNetworkProxy = connectionSettingsProvider.getDeviceNetworkProxy(s)
                    var clientSocket: Socket? = null
                    if (deviceNetworkProxy != null) {
                        clientSocket = connectViaProxy(s, deviceNetworkProxy)
                    }
                    if (clientSocket == null) {
                        clientSocket = connectDirectSocket(s)
                    }
                    if (clientSocket != null) {
                        if (clientSocket.isConnected) {
                            LOGGER.debug("Created socket: {} [{}]", clientSocket, clientSocket.hashCode())
                            setupCurrentServer(clientSocket, connectionSettingsProvider.pulseTimeout, s)
                        } else {
                            LOGGER.error("Client Socket is not connected")
                        }
                    } else {
                        LOGGER.error("Client Socket is null")
                    }
                    // setupCurrentServer is what sets server, so a non-null server here means this
                    // candidate succeeded.
                    if (server != null) {
                        plusMuxHandlers.forEach {
                            try {
                                it.onConnected(s)
                            } catch (e: Exception) {
                                LOGGER.error("Failed to notify onConnected event for connection handler", e)
                            }
                        }
                        return@run
                    }
                } catch (e: Exception) {
                    // Catches direct-connect exceptions rethrown by connectDirectSocket and setup
                    // failures, then moves to the next server.
                    LOGGER.error("Error connecting to Server:", e)
                }
            }
        }
        // With an empty server list nothing is notified and no reconnect is scheduled. Example:
        // zero servers means connect just logs and ends.
        if (server == null && connectionSettingsProvider.getServers().size() > 0 && !stopped) {
            onDisconnect(null)
        }
        LOGGER.debug("End")
    }

    open fun disconnect() {
        // Set before teardown so worker errors caused by closing sockets are logged at debug
        // level.
        disconnectedOnDemand.set(true)
        disconnectInternal(null)
    }

    @VisibleForTesting
    internal fun disconnectInternal(exception: Exception?) {
        // Returns early when already disconnected or when a teardown is pending. Cancelled workers
        // call back in here and hit this early return.
        val disconnected = server == null
        if (disconnecting || disconnected) {
            LOGGER.warn("Trying to disconnect while already disconnecting ($disconnecting) or disconnected ($disconnected) with exception: $exception")
            return
        }
        disconnecting = true
        runSynchronized {
            // Cancels children, not the scope, so the same scope serves the next connection. This
            // also cancels mux process jobs and pending cache-clean timers, which run in this
            // scope.
            clientCoroutineScope.coroutineContext.cancelChildren(CancellationException(DISCONNECTING_CANCELLATION_CAUSE))
            // The TLS socket over a proxy is layered on proxiedSocket, and socket normally refers
            // to the same object as activeSocket. A second close of an already closed socket has
            // no effect.
            listOf(activeSocket, proxiedSocket, socket).forEach {
                try {
                    it?.close()
                } catch (e: Exception) {
                    LOGGER.warn("Failed to close socket", e)
                }
            }
            socket = null
            activeSocket = null
            proxiedSocket = null
            wireProtocol = null
            server = null
            // Cleared before onDisconnect, so a connection made by the reconnect can be torn down
            // again later.
            disconnecting = false
            onDisconnect(exception)
        }
    }

    @VisibleForTesting
    internal fun onDisconnect(e: Exception?) {
        // Does nothing, not even notify handlers, when there is no settings provider.
        LOGGER.debug("onDisconnect with exception $e")
        if (connectionSettingsProvider != null) {
            // The reconnect is scheduled before handlers are notified. It takes the mutex directly
            // after the delay, so other controlling actions can run while it waits. When called
            // from teardown, which already holds the mutex, this job simply waits for it. Example:
            // a reconnectDelay of 5000 retries connectInternal after about 5 s.
            if (!stopped && connectionSettingsProvider.isAutoReconnect()) {
                val reconnectDelay = connectionSettingsProvider.reconnectDelay
                LOGGER.debug("Auto reconnecting in $reconnectDelay ms")
                controllingScope.launch(CoroutineName(CONTROLLING_MUTEX_LOCK_NAME)) {
                    delay(reconnectDelay.toLong())
                    controllingMutex.withLock {
                        connectInternal()
                    }
                }
            }
            plusMuxHandlers.forEach {
                try {
                    it.onDisconnected(e)
                } catch (ex: Exception) {
                    LOGGER.error("Failed to notify onDisconnected event for connection handler", ex)
                }
            }
        }
    }

    /**
     * Launch connection procedure to server defined in settings
     *
     * @see .stop
     */
    fun start() {
        // Cleared before connect so connectInternal's server loop and the reconnect check can
        // proceed.
        stopped = false
        connect()
    }

    /**
     * Disconnect and stop the SOTI client
     *
     * @see .start
     */
    fun stop() {
        // Set before disconnect so the onDisconnect that follows teardown does not schedule a
        // reconnect.
        stopped = true
        disconnect()
    }

    /**
     * Used during shutdown to prevent autoreconnect
     */
    @get:Synchronized
    @set:Synchronized
    var stopped = false

    /**
     * First opens a tunnel through the proxy using the proxy type, then layers TLS over it and
     * runs the handshake right away. A TLS failure is then caught here and falls back to a direct
     * connection. Returns null on any failure and when there is no factory.
     */
    private fun connectViaProxy(s: DeploymentServer, proxySettings: ProxySettings): Socket? {
        if (connectionFactory == null) {
            return null
        }
        try {
            val proxyAddress = proxySettings.address
            LOGGER.debug("Connecting via proxy to: {}", proxyAddress)
            val destAddress = InetSocketAddress(s.host, s.port)
            val serverSocketInfo = proxySettings.type.createConnectedProxySocket(
                connectionFactory, proxyAddress, destAddress
            )
            proxiedSocket = serverSocketInfo
            val clientSocket: SSLSocket = connectionFactory.createSecureProxiedSocket(s, proxyAddress, serverSocketInfo, 0, false)
            clientSocket.startHandshake()
            // activeSocket is assigned only after the handshake succeeds.
            activeSocket = clientSocket
            return clientSocket
        } catch (e: Exception) {
            LOGGER.error("Error connecting to Server:", e)
            // The SSL socket is layered on this one and holds no descriptor of its own.
            runCatching { proxiedSocket?.close() }
            proxiedSocket = null
            return null
        }
    }

    /**
     * Creates an unconnected TLS or plain socket depending on the factory, then connects with a 30
     * s timeout. A connect failure closes and clears the socket and rethrows to connectInternal's
     * catch.
     */
    private fun connectDirectSocket(s: DeploymentServer): Socket? {
        if (connectionFactory == null) {
            return null
        }
        LOGGER.debug("Connecting directly")
        activeSocket = if (connectionFactory.isTls()) {
            connectionFactory.createSecuredSocket(s, 0, false)
        } else {
            connectionFactory.createPlainSocket(0)
        }
        try {
            activeSocket?.connect(s.socketAddress, SOCKET_CONNECTION_TIMEOUT)
        } catch (e: Exception) {
            runCatching { activeSocket?.close() }
            activeSocket = null
            throw e
        }
        return activeSocket
    }

    /**
     * Channels are created fresh for each connection because the previous ones were closed by the
     * workers' finally blocks. Outgoing and send-complete are rendezvous channels, so sender and
     * writer meet for each buffer. Incoming is unlimited so the reader never waits on the
     * processor. Server is set before the workers start, so a worker that fails at once still
     * finds a connection to tear down.
     */
    @VisibleForTesting
    internal fun setupCurrentServer(
        s: Socket,
        pulseMessageTimeout: Int,
        currentServer: DeploymentServer
    ) {
        socket = s
        wireProtocol = MobiControlWireProtocol(s, pulseMessageTimeout)
        commMessageSender.outgoingChannel = Channel()
        commMessageSender.sendCompleteChannel = Channel()
        incomingChannel = Channel(Channel.UNLIMITED)
        this.server = currentServer
        clientCoroutineScope.launch(CoroutineName("write-outgoing-coroutine")) {
            writeOutGoing()
        }
        clientCoroutineScope.launch(CoroutineName("read-incoming-coroutine")) {
            readIncoming()
        }
        clientCoroutineScope.launch(CoroutineName("process-incoming-coroutine")) {
            processIncoming()
        }
        launchMuxSubscribers()
    }

    /**
     * Starts subscribers that were added while disconnected, each with a new unlimited channel and
     * its own job. A subscriber added while connected gets its job in addMuxSubscriber.
     */
    @VisibleForTesting
    internal fun launchMuxSubscribers() {
        muxSubscribers.entries.forEach {
            it.value.incomingChannel = Channel(Channel.UNLIMITED)
            val job = clientCoroutineScope.launch(CoroutineName(PROCESS_MUX_INCOMING_COROUTINE_NAME)) {
                processMuxIncoming(it.key, it.value)
            }
            it.value.processJob = job
        }
    }

    /**
     * For each buffer taken from the outgoing channel it writes the buffer, then sends true on
     * sendComplete; this send suspends until someone receives it. The ack is sent even when the
     * buffer is null. On exit, false is offered on sendComplete and both channels are closed, so
     * senders stop waiting.
     */
    @VisibleForTesting
    internal suspend fun writeOutGoing() {
        try {
            LOGGER.debug("Started")
            while (coroutineContext.isActive) {
                val bufferToWrite = commMessageSender.outgoingChannel?.receive()
                if (bufferToWrite != null) {
                    wireProtocol?.write(bufferToWrite)
                } else {
                    LOGGER.error("Buffer to write is null")
                }
                commMessageSender.sendCompleteChannel?.send(true)
            }
            LOGGER.debug("Coroutine is not active")
            // Reached only when the context becomes inactive without an exception.
            disconnectInternal(null)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stays cancelled. The disconnectInternal
            // call returns early if teardown is already under way.
            if (e is CancellationException) {
                LOGGER.debug(COROUTINE_WAS_CANCELLED_TEXT, e)
                disconnectInternal(e)
                throw  e
            }
            if (e is ClosedReceiveChannelException) {
                LOGGER.debug("Receive channel closed")
            } else if (e is ClosedSendChannelException) {
                LOGGER.debug("Send channel closed")
            } else {
                if (disconnectedOnDemand.get()) {
                    LOGGER.debug("Socket write cancelled due to requested disconnect")
                } else {
                    LOGGER.error("Socket write failed, disconnecting", e)
                }
            }
            disconnectInternal(e)
        } finally {
            // trySend succeeds only if a receiver is already waiting on the rendezvous channel.
            val channelResult = commMessageSender.sendCompleteChannel?.trySend(false)
            // Send false to sendComplete channel when couldn't write anymore to unlock other coroutines which waits for complete sending
            if (channelResult == null || !channelResult.isSuccess) {
                LOGGER.warn("Couldn't send (false) to sendComplete channel. ChannelResult is $channelResult")
            }
            commMessageSender.outgoingChannel?.close()
            commMessageSender.sendCompleteChannel?.close()
            // close() leaves a sender already suspended on the rendezvous channel waiting: taking its
            // buffer releases it, and it reads false from the closed sendComplete channel.
            while (commMessageSender.outgoingChannel?.tryReceive()?.isSuccess == true) Unit
            LOGGER.debug("Terminated")
        }
    }

    /**
     * A null read becomes an IOException, so the loop ends and the client disconnects. The finally
     * block closes incomingChannel and every mux channel, so processIncoming stops on
     * ClosedReceiveChannelException.
     */
    @VisibleForTesting
    internal suspend fun readIncoming() {
        try {
            LOGGER.debug("Started")
            while (coroutineContext.isActive) {
                val buffer = wireProtocol?.read() ?: throw IOException("read null buffer")
                distributeBuffer(buffer)
            }
            LOGGER.debug("Coroutine is not active")
            disconnectInternal(null)
        } catch (e: Exception) {
            if (e is CancellationException) {
                LOGGER.debug(COROUTINE_WAS_CANCELLED_TEXT)
                disconnectInternal(e)
                throw e
            }
            if (disconnectedOnDemand.get()) {
                LOGGER.debug("Socket read cancelled due to requested disconnect")
            } else {
                LOGGER.error("Socket read failed, disconnecting", e)
            }
            disconnectInternal(e)
        } finally {
            incomingChannel?.close()
            muxSubscribers.forEach {
                it.value.incomingChannel?.close()
            }
            LOGGER.debug("Terminated")
        }
    }

    /**
     * The message type comes from the header, and getMessageType rewinds the buffer. A
     * non-COMM_MUX buffer goes to every subscriber whose type set contains it and then always to
     * incomingChannel. A COMM_MUX buffer goes only to the first subscriber whose callerPackage
     * equals its destination, and never to incomingChannel. Example: subscribers for "a" and "b",
     * destination "b": "a" is skipped, "b" receives it, and the method returns. With destination
     * "c", the buffer is cached under "c".
     */
    @VisibleForTesting
    internal suspend fun distributeBuffer(bufferToDistribute: SotiDataBuffer) {
        val messageType = getMessageType(bufferToDistribute)
        // Lazy, so a full parse for the destination happens at most once and only for COMM_MUX
        // buffers.
        val messageDestination by lazy { getMessageDestination(bufferToDistribute) }
        muxSubscribers.forEach {
            val subscriber = it.value
            val handleTypes = subscriber.handleTypes
            if (!handleTypes.contains(messageType)) return@forEach
            if (messageType == CommMsgType.COMM_MUX) {
                val packageName = subscriber.callerPackage
                if (packageName == messageDestination) {
                    LOGGER.debug("Distribute COMM_MUX message size {} to {}", bufferToDistribute.length, packageName)
                    // The 1 s limit keeps one stalled subscriber from holding up the socket
                    // reader.
                    withTimeoutOrNull<Unit>(SUBSCRIBER_CHANNEL_SEND_TIMEOUT_MS) {
                        subscriber.incomingChannel?.send(bufferToDistribute)
                    } ?: LOGGER.error("Timeout exceeded")
                    return
                } else {
                    LOGGER.debug(
                        "The COMM_MUX message is not distributed. Destination {} is not matched to the subscriber's package {}",
                        messageDestination, packageName
                    )
                }
                return@forEach
            }
            LOGGER.debug("distribute buffer size {} to {}", bufferToDistribute.length, subscriber)
            withTimeoutOrNull<Unit>(SUBSCRIBER_CHANNEL_SEND_TIMEOUT_MS) {
                subscriber.incomingChannel?.send(bufferToDistribute)
            } ?: LOGGER.error("Timeout exceeded")
        }
        if (messageType == CommMsgType.COMM_MUX) {
            LOGGER.warn("No subscriber found for COMM_MUX message type or destination is not matched")
            // Cached for 10 s so a subscriber for that package registering soon after can still
            // get it, and exceptionHandler is told the destination.
            cacheDestinationMessage(messageDestination, bufferToDistribute, SUBSCRIBER_FIX_TIMEOUT_MS)
            exceptionHandler.onMuxSubscriberNotFound(messageDestination)
        } else {
            incomingChannel?.send(bufferToDistribute)
        }
    }

    /**
     * Keeps only the newest buffer per destination. Replacing an entry cancels its old timer, so
     * the new buffer gets the full timeout. Example: buffers for "a" at 0 s and 4 s leave the
     * second one, which expires at 14 s. The timer takes the mutex directly because it runs later,
     * outside the locked block that launched it.
     */
    private suspend fun cacheDestinationMessage(destination: String, buffer: SotiDataBuffer, timeout: Long) {
        runSynchronized {
            messageCacheCleanJobs.remove(destination)?.cancel()
            messageCache[destination] = buffer
            val job = clientCoroutineScope.launch {
                delay(timeout)
                controllingMutex.withLock {
                    messageCache.remove(destination)
                    messageCacheCleanJobs.remove(destination)
                }
            }
            messageCacheCleanJobs[destination] = job
        }
    }

    private fun buildDestinationErrorMessage(buffer: SotiDataBuffer): CommMsgBase {
        val dest = buildDestinationOnlyMessage(buffer)
        return CommMsgDestinationOnly(CommMsgType.COMM_MUX).apply {
            header.let {
                it.setReturnCode(2)
                it.flags = it.flags or 0x80
                it.seqId = dest.header.seqId
            }
            payloadType = 0
            destination = dest.destination
        }
    }

    /**
     * Reads from a separate SotiDataBuffer built over buffer.buffer rather than from the buffer
     * being distributed. load verifies the signature with signatureVerifier.
     */
    private fun buildDestinationOnlyMessage(buffer: SotiDataBuffer): CommMsgDestinationOnly {
        return CommMsgDestinationOnly(CommMsgType.COMM_MUX).apply {
            load(SotiDataBuffer(buffer.buffer), signatureVerifier)
        }
    }

    /**
     * Parses a whole destination-only message just to get its destination string.
     */
    private fun getMessageDestination(sotiBuffer: SotiDataBuffer): String {
        return buildDestinationOnlyMessage(sotiBuffer).destination
    }

    /**
     * Waits at most pulseTimeout ms for each buffer; silence that long counts as a lost
     * connection. Example: with a pulseTimeout of 60000, 60 s without a message disconnects. The
     * timeout is read again on each pass, so a changed setting applies to the next wait. A missing
     * provider ends the loop without calling disconnectInternal.
     */
    @VisibleForTesting
    internal suspend fun processIncoming() {
        try {
            LOGGER.debug("Started")
            while (coroutineContext.isActive) {
                val pulseTimeout = connectionSettingsProvider?.pulseTimeout ?: return
                LOGGER.debug("awaiting next message. IncomingMessageQueue will time out in {} ms.", pulseTimeout)
                if (!coroutineContext.isActive) {
                    LOGGER.debug("Coroutine is not active before pulse timeout")
                    disconnectInternal(null)
                    return
                }
                val bufferToProcess = withTimeoutOrNull(pulseTimeout.toLong()) { incomingChannel?.receive() }
                    ?: throw Exception("pulse message timeout! switch to disconnecting")
                process(bufferToProcess)
            }
            LOGGER.debug("Coroutine is not active")
            disconnectInternal(null)
        } catch (e: Exception) {
            if (e is CancellationException) {
                LOGGER.debug(COROUTINE_WAS_CANCELLED_TEXT, e)
                disconnectInternal(e)
                throw e
            }
            if (e is ClosedReceiveChannelException) {
                LOGGER.debug("Receive channel closed")
            } else if (e is SignatureVerificationException) {
                // Signature failures are reported to exceptionHandler and then also cause a
                // disconnect.
                exceptionHandler.onSignatureVerificationException(e)
            } else {
                LOGGER.error("Exception while processing Message Queue", e)
            }
            disconnectInternal(e)
        } finally {
            incomingChannel?.close()
            LOGGER.debug("Terminated")
        }
    }

    /**
     * The raw handler decides first. Otherwise the buffer is decoded, with its signature checked,
     * and passed to the handler registered for the header type together with this client. A type
     * with no handler, or a null handler, is dropped. A decode exception propagates and ends
     * processIncoming.
     */
    protected open fun process(bufferToProcess: SotiDataBuffer) {
        if (rawBufferHandler.shouldHandleAsRawBuffer(bufferToProcess)) {
            // Passthrough of raw buffers not suitable for the CommLib protocol
            rawBufferHandler.handle(bufferToProcess)
        } else {
            val commMessage = messageDecoder.process(bufferToProcess, signatureVerifier)
            (messageHandlers[commMessage.header.type] as MessageHandler<CommMsgBase>?)?.handle(commMessage, this)
        }
    }

    /**
     * Catches any callback exception so callers can keep iterating. The class name is compared as
     * a string so the code does not need Android classes. A subscriber whose remote end is dead is
     * removed, which is allowed during iteration because muxSubscribers is a ConcurrentHashMap.
     */
    private fun tryCallBack(uuid: String, subscriber: CommMuxSubscriber, action: (CommMuxCallback) -> Unit) {
        try {
            action(subscriber.callback)
        } catch (e: Exception) {
            LOGGER.error("Error with callback {}", subscriber, e)
            if (e.javaClass.name == "android.os.DeadObjectException") {
                removeMuxSubscriber(uuid)
            }
        }
    }

    /**
     * Adds mux subscriber.
     */
    fun addMuxSubscriber(handleTypes: ByteArray, callback: CommMuxCallback, callerPackage: String): String {
        // Bytes are masked to 0..255 to match the int message types; for example byte -1 becomes
        // 255. Duplicate types collapse in the set.
        val typeSet = handleTypes.map { it.toInt() and (0xff) }.toSet()
        return addMuxSubscriber(CommMuxSubscriber(typeSet, callback, callerPackage))
    }

    /**
     * Adds mux subscriber.
     */
    fun addMuxSubscriber(subscriber: CommMuxSubscriber): String {
        // The subscriber is registered at once, so distributeBuffer can see it, but the rest runs
        // later under the mutex. The UUID is returned before any of that runs.
        val uuid = UUID.randomUUID().toString()
        muxSubscribers[uuid] = subscriber
        runSynchronized {
            // Looked up again because the subscriber may have been removed before the lock was
            // taken. While disconnected it only gets onDisconnected, and launchMuxSubscribers
            // starts it at the next connect.
            muxSubscribers[uuid]?.let {
                if (server == null) {
                    tryCallBack(uuid, it) { it.onDisconnected() }
                } else {
                    if (it.processJob == null) {
                        it.incomingChannel = Channel(Channel.UNLIMITED)
                        it.processJob = clientCoroutineScope.launch(CoroutineName(PROCESS_MUX_INCOMING_COROUTINE_NAME)) {
                            processMuxIncoming(uuid, it)
                        }
                        tryCallBack(uuid, it) { it.onConnected() }
                    }
                }
            }
            // A cached COMM_MUX buffer for this package is delivered if its type is handled. The
            // cache entry and timer are dropped only after a send that completes within the
            // timeout.
            muxSubscribers[uuid]?.run {
                val messageFromCache = messageCache[callerPackage] ?: return@run
                val messageType = getMessageType(messageFromCache)
                if (!handleTypes.contains(messageType)) return@run
                withTimeoutOrNull<Unit>(SUBSCRIBER_CHANNEL_SEND_TIMEOUT_MS) {
                    this@run.incomingChannel?.send(messageFromCache)
                    messageCache.remove(callerPackage)
                    messageCacheCleanJobs.remove(callerPackage)?.cancel()
                } ?: LOGGER.error("Timeout exceeded")
            }
        }
        return uuid
    }

    /**
     * Removes mux subscriber.
     */
    fun removeMuxSubscriber(uuid: String) {
        // An unknown UUID does nothing. The job is cancelled and the channel closed before the
        // subscriber is removed from the map.
        val subscriber = muxSubscribers[uuid] ?: return
        subscriber.processJob?.cancel()
        subscriber.incomingChannel?.close()
        muxSubscribers.remove(uuid)
        LOGGER.warn("Removed: {}", uuid)
    }

    /**
     * Each buffer is passed to the callback as its backing array from offset 0 to its length.
     * Other errors are logged and the loop continues; cancellation, from removeMuxSubscriber or
     * teardown, ends it.
     */
    @VisibleForTesting
    internal suspend fun processMuxIncoming(uuid: String, subscriber: CommMuxSubscriber) {
        LOGGER.debug("Started")
        while (coroutineContext.isActive) {
            try {
                val bufferToProcess = subscriber.incomingChannel?.receive() ?: throw Exception("null buffer")
                subscriber.callback.onBufferRead(bufferToProcess.buffer, 0, bufferToProcess.length)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LOGGER.error("Exception while processing Mux Message Queue: {}", subscriber, e)
                if (e.javaClass.name == "android.os.DeadObjectException") {
                    removeMuxSubscriber(uuid)
                }
            }
        }
        LOGGER.debug("Terminated")
    }

    /**
     * The buffer is rewound after reading the header, so the next reader starts from the
     * beginning. A header that fails to deserialize gives CommMsgType.UNKNOWN.
     */
    private fun getMessageType(sotiBuffer: SotiDataBuffer): Int {
        // Allow re-reading of buffer
        val headerOnly = CommMsgHeaderOnly()
        val messageType: Int
        messageType = if (headerOnly.deserialize(sotiBuffer)) {
            headerOnly.header.type
        } else {
            // TODO throw exception here to prevent further processing?
            LOGGER.error("Invalid message signature. Can not get message type. Return unknown.")
            CommMsgType.UNKNOWN
        }
        sotiBuffer.rewind()
        return messageType
    }

    /**
     * SOCKET_CONNECTION_TIMEOUT is in ms for Socket.connect. SUBSCRIBER_CHANNEL_SEND_TIMEOUT_MS
     * limits each subscriber send, and SUBSCRIBER_FIX_TIMEOUT_MS is how long a cached COMM_MUX
     * buffer is kept.
     */
    companion object {
        protected val LOGGER: Logger = LoggerFactory.getLogger(CommClient::class.java)
        internal const val SOCKET_CONNECTION_TIMEOUT = 30_000
        internal const val CONTROLLING_MUTEX_LOCK_NAME = "controlling-mutex-lock"
        internal const val SUBSCRIBER_CHANNEL_SEND_TIMEOUT_MS = 1000L
        internal const val COROUTINE_WAS_CANCELLED_TEXT = "Coroutine was cancelled"
        internal const val DISCONNECTING_CANCELLATION_CAUSE = "Disconnecting"
        internal const val PROCESS_MUX_INCOMING_COROUTINE_NAME = "process-mux-incoming-coroutine"
        internal const val SUBSCRIBER_FIX_TIMEOUT_MS = 10_000L

        /**
         * A SupervisorJob keeps sibling workers alive when one fails, and uncaught exceptions are
         * only logged.
         */
        @VisibleForTesting
        internal fun constructClientCoroutineScope(): CoroutineScope {
            val context = SupervisorJob()
                .plus(Dispatchers.IO)
                .plus(CoroutineName("comm-client-coroutine"))
            return CoroutineScope(context + CoroutineExceptionHandler { _, throwable ->
                LOGGER.error("Unhandled exception in client coroutine", throwable)
            })
        }

        private fun constructControllingCoroutineScope(): CoroutineScope {
            val context = SupervisorJob()
                .plus(Dispatchers.IO)
                .plus(CoroutineName("controlling-coroutine"))
            return CoroutineScope(context + CoroutineExceptionHandler { _, throwable ->
                LOGGER.error("Unhandled exception in controlling coroutine", throwable)
            })
        }
    }

    // Caching logic to handle cases when we received a message for non-existing mux subscriber
    private val messageCache = HashMap<String, SotiDataBuffer>() /* package-destination to buffer */
    /**
     * Holds one expiry timer per cached destination. Both cache maps are plain HashMaps and are
     * touched only while holding controllingMutex.
     */
    private val messageCacheCleanJobs = HashMap<String, Job>()

}
