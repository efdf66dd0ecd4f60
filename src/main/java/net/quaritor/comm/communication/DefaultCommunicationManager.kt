/*
 * Keeps track of the connection to a server through a CommClient and sends device info snapshots
 * over it. Message bus subscriptions drive it. Connection-state messages set isConnecting, and a
 * connect clears and sends a fresh snapshot at once. Send-device-info requests pass through a
 * shared flow, debounced for ten seconds, before checkAndSendDeviceInfo runs on the IO dispatcher.
 * While enrolling without a connection configuration, it waits for the server to disconnect and
 * then calls connect again.
 */
package net.quaritor.comm.communication

import com.google.common.annotations.VisibleForTesting
import java.util.LinkedList
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import net.quaritor.comm.CommClient
import net.quaritor.comm.CommDevInfoMsg
import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.mobicontrol.agent.AgentManager
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.Priority
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.network.NetworkTypeStorage
import net.quaritor.mobicontrol.service.ServiceCommand
import net.quaritor.mobicontrol.snapshot.Snapshot
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Singleton
@Subscriber
class DefaultCommunicationManager @Inject constructor(
	private val commClientProvider: Provider<CommClient>,
	private val agentManager: AgentManager,
	private val deviceInfoProvider: Provider<CommDevInfoMsg>,
	private val snapshot: Snapshot,
	private val messageBus: MessageBus,
	private val networkTypeStorage: NetworkTypeStorage,
	appScope: CoroutineScope,
	dispatcherProvider: DispatcherProvider
) : CommunicationManager {

	/**
	 * Each access calls the provider again rather than holding one client reference.
	 */
	private val commClient: CommClient
		get() = commClientProvider.get()

	/**
	 * Set to true only by a "connecting" message and reset by every other connection-state
	 * message.
	 */
	private var isConnecting = false

	@VisibleForTesting
	@get:Synchronized
	@set:Synchronized
	var isWaitingForEnrollmentFinished = false

	@Synchronized
	override fun isDeviceConfigMessageReceived(): Boolean {
		return deviceConfigMessageReceived
	}

	/**
	 * Listeners are notified only when the value is true, so the resets to false on connect and
	 * disconnect are silent.
	 */
	@Synchronized
	override fun setDeviceConfigMessageReceived(deviceConfigMessageReceived: Boolean) {
		this.deviceConfigMessageReceived = deviceConfigMessageReceived
		if (deviceConfigMessageReceived) {
			communicationManagerListenerList.forEach(
				CommunicationManagerListener::onDeviceConfigMessageReceived
			)
		}
	}

	private var deviceConfigMessageReceived = false

	private val communicationManagerListenerList: MutableList<CommunicationManagerListener> = LinkedList()

	// Collects device info requests so that bursts of them are debounced into a single send.
	private val _debouncedSnapShotSenderFlow = MutableSharedFlow<Unit>(
		replay = 0,
		extraBufferCapacity = 1,
		onBufferOverflow = BufferOverflow.DROP_OLDEST
	)

	/**
	 * Runs after the debounce, so if the server is null by then the request is dropped and not
	 * retried.
	 */
	internal fun checkAndSendDeviceInfo() {
		if (commClient.server == null) {
			LOGGER.debug("Not Connected, ignoring send device info request")
			return
		}

		LOGGER.debug("CONNECTED - sending device info")
		sendDeviceInfoInternal()
	}

	override fun connect() {
		commClient.server.let {
			if (it != null || isConnecting) {
				LOGGER.debug("connected server = {}, isConnecting = {}, so ignoring connect command.", it, isConnecting)
				// we are already connected or connecting, so ignore this request
				if (networkTypeStorage.networkTypeChanged()) {
					LOGGER.debug("Manually reconnecting device on network type change.")
					networkTypeStorage.setNetworkTypeChanged(false)
					messageBus.sendMessageSilently(ServiceCommand.DISCONNECT_AND_ATTEMPT_RECONNECT.asMessage())
				}
				return
			}
			networkTypeStorage.setNetworkTypeChanged(false) //reset network type changed flag upon new connection request.
			commClient.start()
		}
	}

	override fun setStopConnect(isStop: Boolean) {
		commClient.stopped = isStop
	}

	@Subscribe(To("net.quaritor.mobicontrol.BroadcastReceiver.SHUTDOWN"))
	override fun disconnect() {
		commClient.disconnect()
	}

	override fun addListener(listener: CommunicationManagerListener) {
		communicationManagerListenerList.add(listener)
	}

	override fun removeListener(listener: CommunicationManagerListener) {
		communicationManagerListenerList.remove(listener)
	}

	@Subscribe(To("net.quaritor.mobicontrol.SEND_DEVICE_INFO"))
	fun sendDeviceInfo(m: Message) {
		LOGGER.debug("begin")
		// Only a "partial_snapshot" action keeps the current snapshot contents; every other action
		// clears them with false before queuing.
		if ("partial_snapshot" != m.action) {
			snapshot.clear(false)
		}
		// With one extra buffer slot and DROP_OLDEST, tryEmit never fails. For example, three
		// requests each two seconds apart produce a single send ten seconds after the last one.
		_debouncedSnapShotSenderFlow.tryEmit(Unit)
		LOGGER.debug("end")
	}

	@Subscribe(
		value = [To(value = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", withPriority = Priority.HIGHER),
			To(value = "net.quaritor.mobicontrol.CONNECTION_ENROLLING")]
	)
	fun connectionStateChanged(message: Message) {
		LOGGER.debug("begin - message: {}", message)
		if ("connecting" == message.action) {
			isConnecting = true
		} else if ("connected" == message.action || message.isSameDestination("net.quaritor.mobicontrol.CONNECTION_ENROLLING")) {
			isConnecting = false
			handleConnectedMessage()
		} else {
			// Every other action is handled as a disconnect.
			isConnecting = false
			fireOnDisconnected()
		}
		LOGGER.debug("end")
	}

	override fun isConnected(): Boolean = commClient.server != null

	/**
	 * A connection in progress is neither connected nor disconnected.
	 */
	override fun isDisconnected(): Boolean = commClient.server == null && !isConnecting

	private fun fireOnDisconnected() {
		setDeviceConfigMessageReceived(false)
		// Enrollment is taken as finished when the flag set at connect time is still true and a
		// configuration now exists. Clearing the flag before connect stops later disconnects from
		// reconnecting again.
		if (isWaitingForEnrollmentFinished && agentManager.hasConnectionConfiguration()) {
			LOGGER.info("Enrollment done, disconnected from enrollment server. Connecting to DS.")
			isWaitingForEnrollmentFinished = false
			connect()
		}
	}

	private fun handleConnectedMessage() {
		setDeviceConfigMessageReceived(false)
		snapshot.clear(true)
		// Sends immediately, bypassing the debounce.
		sendDeviceInfoInternal()
		// A missing connection configuration means this connection is an enrollment one.
		if (!agentManager.hasConnectionConfiguration()) {
			LOGGER.info("We are connected and enrolling. Once complete, server will disconnect")
			isWaitingForEnrollmentFinished = true
		}
	}

	private fun sendDeviceInfoInternal() {
		try {
			snapshot.update()
			val msg = deviceInfoProvider.get()
			msg.setNotify()
			commClient.commMessageSender.sendMessage(msg)
			// Posted only when sendMessage returned normally; any exception is logged and
			// swallowed.
			messageBus.sendMessageAsync("net.quaritor.mobicontrol.SNAPSHOT_SENT")
		} catch (ex: Exception) {
			LOGGER.error("Failed to send device info", ex)
		}
	}

	companion object {
		private val LOGGER: Logger = LoggerFactory.getLogger(DefaultCommunicationManager::class.java)
		private const val DEFAULT_DEBOUNCE_SECONDS = 10
	}

	/**
	 * Property initializers and init blocks run in declaration order, so this block must stay
	 * below the flow declaration. The collector lives as long as appScope.
	 */
	init {
		appScope.launch(dispatcherProvider.io()) {
			_debouncedSnapShotSenderFlow
				.debounce(DEFAULT_DEBOUNCE_SECONDS.seconds)
				.collect {
					checkAndSendDeviceInfo()
				}
		}
	}
}
