/*
 * Builds each app object from its dependencies. VpnComponent wraps most of these methods in a
 * factory and a single-instance provider, so each runs once per process. The wiring forms a path:
 * the mux client hands mux messages to MuxMessageHandler, whose flow feeds VpnMessageHandlerImpl,
 * which is given TunnelManagerImpl. Outgoing messages go through the one CommMessageSenderAndroid,
 * either directly or through the retrying queue. TunnelManagerImpl and VpnMessageHandlerImpl share
 * the Mutex from providesTunnelMutex. The two DataStores sit on separate files, settings and
 * install_status.
 */
package net.quaritor.vpn.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.squareup.moshi.Moshi
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.WgBridge
import com.wireguard.android.backend.WgMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import net.quaritor.comm.CommClient
import net.quaritor.comm.CommMessageSenderAndroid
import net.quaritor.comm.CommMsgBase
import net.quaritor.comm.CommMuxMsg
import net.quaritor.comm.ExceptionHandler
import net.quaritor.comm.MuxCommClient
import net.quaritor.comm.RawBufferHandler
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback
import net.quaritor.vpn.AppNotificationManager
import net.quaritor.vpn.CommExceptionHandler
import net.quaritor.vpn.comm.AidlConnectionHandler
import net.quaritor.vpn.comm.CommConnectionHandler
import net.quaritor.vpn.comm.CommConnectionState
import net.quaritor.vpn.comm.CommMessageSenderQueue
import net.quaritor.vpn.comm.InstallStatusSender
import net.quaritor.vpn.comm.InstallStatusSenderImpl
import net.quaritor.vpn.config.ConfigStore
import net.quaritor.vpn.config.SecureMCFileConfigStore
import net.quaritor.vpn.json.adapter.PolymorphicJsonAdapterIntLabelFactory
import net.quaritor.vpn.json.adapter.VpnJsonAdapters
import net.quaritor.vpn.json.msg.ChangePeersMsgJson
import net.quaritor.vpn.json.msg.InterfaceDownMsgJson
import net.quaritor.vpn.json.msg.InterfaceUpMsgJson
import net.quaritor.vpn.json.msg.KeyNotifyMsgJson
import net.quaritor.vpn.json.msg.UnknownMsgJson
import net.quaritor.vpn.json.msg.VpnMsgJson
import net.quaritor.vpn.json.msg.VpnMsgType
import net.quaritor.vpn.logging.CrashReporter
import net.quaritor.vpn.logging.CrashReporterImpl
import net.quaritor.vpn.model.MuxMessageHandler
import net.quaritor.vpn.model.MuxMessageHandlerImpl
import net.quaritor.vpn.model.ProbingSotiVpnServiceCallbackProxy
import net.quaritor.vpn.model.SotiVpnServiceCallbackProxy
import net.quaritor.vpn.model.TunnelManagerImpl
import net.quaritor.vpn.model.VpnMessageHandler
import net.quaritor.vpn.model.VpnMessageHandlerImpl
import net.quaritor.vpn.model.VpnMsgHolder
import net.quaritor.vpn.network.NetworkManager
import net.quaritor.vpn.network.NetworkManagerImpl
import net.quaritor.vpn.network.SsidPermissionsChecker
import net.quaritor.vpn.network.SsidPermissionsCheckerImpl
import net.quaritor.vpn.util.DefaultDispatcherProvider
import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.vpn.util.UserKnobs
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The app-wide bindings; the method names are those the di/AppProvidesModule_*Factory classes call.
 * Internal, because some bound types are internal to the module.
 */
internal class AppProvidesModule {

    fun providesDispatchers(): DispatcherProvider = DefaultDispatcherProvider()

    /**
     * This scope and the tunnel scope each have their own SupervisorJob. A failing child is not
     * passed on to its siblings or to the other scope, and cancelling one scope leaves the other
     * running.
     */
    fun providesApplicationScope(dispatchers: DispatcherProvider): CoroutineScope =
        CoroutineScope(SupervisorJob() + dispatchers.default())

    fun providesTunnelScope(dispatchers: DispatcherProvider): CoroutineScope =
        CoroutineScope(SupervisorJob() + dispatchers.default())

    /**
     * Excludes anything only because the component keeps a single instance; a fresh Mutex per call
     * would lock nothing shared.
     */
    fun providesTunnelMutex(): Mutex = Mutex()

    /**
     * DataStore allows only one active instance per file in a process, so this relies on the
     * component calling it once for settings.
     */
    fun provideSettingsDataStore(context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") }

    /**
     * The store for STATUS_PREF, on its own file; the component passes it to
     * InstallStatusSenderImpl and not to UserKnobs.
     */
    fun provideInstallStatusDataStore(context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("install_status") }

    /**
     * Both DataStore providers return the same type, so which store arrives here is set only by
     * the wiring. VpnComponent passes the settings store.
     */
    fun provideUserKnobs(dataStore: DataStore<Preferences>): UserKnobs = UserKnobs(dataStore)

    fun providesAppNotificationManager(context: Context): AppNotificationManager = AppNotificationManager(context)

    fun provideSsidPermissionsChecker(context: Context, notificationManager: AppNotificationManager): SsidPermissionsChecker =
        SsidPermissionsCheckerImpl(context, notificationManager)

    fun provideNetworkManager(context: Context, ssidPermissionsChecker: SsidPermissionsChecker, dispatchers: DispatcherProvider): NetworkManager =
        NetworkManagerImpl(context, ssidPermissionsChecker, dispatchers)

    fun providesConfigStore(context: Context, dispatchers: DispatcherProvider): ConfigStore =
        SecureMCFileConfigStore(context, dispatchers)

    fun providesCrashReporter(context: Context, dispatchers: DispatcherProvider): CrashReporter =
        CrashReporterImpl(context, dispatchers)

    fun providesWgBridge(context: Context): WgBridge = WgBridge(context)

    fun providesWgLogger(): Logger = LoggerFactory.getLogger("WireGuard")

    fun providesWgMonitor(logger: Logger): WgMonitor = WgMonitor(logger)

    fun provideGoBackend(context: Context, wgBridge: WgBridge, wgMonitor: WgMonitor): GoBackend = GoBackend(context, wgBridge, wgMonitor)

    fun providesSotiVpnServiceCallbackProxy(): SotiVpnServiceCallbackProxy = ProbingSotiVpnServiceCallbackProxy()

    fun providesAidlConnectionHandler(): AidlConnectionHandler = AidlConnectionHandler()

    fun providesCommConnectionHandler(): CommConnectionHandler = CommConnectionHandler()

    /**
     * Returns the companion's flow, not anything taken from providesCommConnectionHandler, so it
     * reflects events from every CommConnectionHandler instance.
     */
    fun providesCommConnectionStateFlow(): Flow<CommConnectionState> = CommConnectionHandler.commConnectionStateFlow

    fun providesCommMessageSender(): CommMessageSenderAndroid = CommMessageSenderAndroid()

    /**
     * Wraps the same CommMessageSenderAndroid that the comm client and the direct senders use; the
     * queue adds ordering and retry on top of it.
     */
    fun provideCommMessageSenderQueue(commMessageSender: CommMessageSenderAndroid, dispatchers: DispatcherProvider): CommMessageSenderQueue =
        CommMessageSenderQueue(commMessageSender, dispatchers)

    fun provideCommExceptionHandler(): ExceptionHandler = CommExceptionHandler()

    /** The app takes no raw (non-message) buffers from the mux. */
    fun providesRawBufferHandler(): RawBufferHandler = object : RawBufferHandler {
        // Logs only the buffer's length and drops it; the contents are neither read nor kept.
        override fun handle(buffer: SotiDataBuffer) {
            LoggerFactory.getLogger(RawBufferHandler::class.java).warn("unexpected raw buffer of ${buffer.length} bytes")
        }
    }

    /**
     * The polymorphic adapter picks the VpnMsgJson subtype by the integer in field "t". For
     * example, a message whose t equals VpnMsgType.KEY_NOTIFY.value becomes KeyNotifyMsgJson.
     * withDefaultValue names UnknownMsgJson for labels with no registered subtype.
     * VpnJsonAdapters, added after it, supplies the conversions for keys, addresses and peers that
     * the subtypes contain.
     */
    fun provideMoshi(context: Context): Moshi = Moshi.Builder()
        .add(
            PolymorphicJsonAdapterIntLabelFactory.of(VpnMsgJson::class.java, "t")
                .withSubtype(InterfaceDownMsgJson::class.java, VpnMsgType.INTERFACE_DOWN.value)
                .withSubtype(ChangePeersMsgJson::class.java, VpnMsgType.CHANGE_PEERS.value)
                .withSubtype(InterfaceUpMsgJson::class.java, VpnMsgType.INTERFACE_UP.value)
                .withSubtype(KeyNotifyMsgJson::class.java, VpnMsgType.KEY_NOTIFY.value)
                .withDefaultValue(UnknownMsgJson)
        )
        .add(VpnJsonAdapters())
        .build()

    fun provideMuxMessageHandler(context: Context, dispatchers: DispatcherProvider, moshi: Moshi): MuxMessageHandler =
        MuxMessageHandlerImpl(context, dispatchers, moshi)

    /**
     * The flow is the handler's own property, so every collector reads from the same
     * MuxMessageHandler that the comm client feeds.
     */
    fun provideVpnMsgFlow(handler: MuxMessageHandler): Flow<VpnMsgHolder> = handler.flow

    /** The mux client: the agent forwards the server's mux messages (type 251) for this app. */
    fun provideCommClient(
        context: Context,
        muxMessageHandler: MuxMessageHandler,
        commConnectionHandler: CommConnectionHandler,
        rawBufferHandler: RawBufferHandler,
        commMessageSender: CommMessageSenderAndroid,
        exceptionHandler: ExceptionHandler
    ): CommClient = MuxCommClient(
        context,
        byteArrayOf(CommMsgBase.COMM_MUX_MSG.toByte()),
        mapOf(CommMsgBase.COMM_MUX_MSG to javax.inject.Provider<CommMsgBase> { CommMuxMsg() }),
        mapOf(CommMsgBase.COMM_MUX_MSG to muxMessageHandler),
        rawBufferHandler,
        setOf(commConnectionHandler),
        commMessageSender,
        null,
        null,
        exceptionHandler
    )

    /**
     * Receives the install-status store through the component's wiring. It sends through
     * CommMessageSenderAndroid directly, not through the retry queue.
     */
    fun providesInstallStatusSender(
        context: Context,
        commMessageSender: CommMessageSenderAndroid,
        dataStore: DataStore<Preferences>,
        dispatchers: DispatcherProvider
    ): InstallStatusSender = InstallStatusSenderImpl(context, commMessageSender, dataStore, dispatchers)

    /**
     * Returns the concrete type, so one TunnelManagerImpl reaches VpnMessageHandlerImpl and also,
     * through the two TunnelManager bindings below, the service and the activity sides. The
     * callback StateFlow may hold null.
     */
    fun providesTunnelManagerImpl(
        context: Context,
        backend: GoBackend,
        configStore: ConfigStore,
        dispatchers: DispatcherProvider,
        callback: StateFlow<ISotiVpnServiceCallback?>,
        appNotificationManager: AppNotificationManager,
        installStatusSender: InstallStatusSender,
        mutex: Mutex,
        userKnobs: UserKnobs,
        networkManager: NetworkManager,
        commMessageSenderQueue: CommMessageSenderQueue,
        callbackProxy: SotiVpnServiceCallbackProxy
    ): TunnelManagerImpl = TunnelManagerImpl(
        context, backend, configStore, dispatchers, callback, appNotificationManager, installStatusSender,
        mutex, userKnobs, networkManager, commMessageSenderQueue, callbackProxy
    )

    /**
     * Takes the same Mutex as TunnelManagerImpl and the flow that MuxMessageHandler emits.
     */
    fun provideVpnMessageHandler(
        vpnMsgFlow: Flow<VpnMsgHolder>,
        tunnelManager: TunnelManagerImpl,
        dispatchers: DispatcherProvider,
        commMessageSender: CommMessageSenderAndroid,
        mutex: Mutex,
        installStatusSender: InstallStatusSender
    ): VpnMessageHandler = VpnMessageHandlerImpl(dispatchers, vpnMsgFlow, tunnelManager, commMessageSender, mutex, installStatusSender)
}

/** Bindings of the service component. */
class ServiceProvidesModule {
    /**
     * Only upcasts the shared TunnelManagerImpl; no new manager is made.
     */
    fun providesTunnelManager(manager: TunnelManagerImpl): net.quaritor.vpn.model.TunnelManager = manager
}

/** Bindings of the activity-retained component. */
class ActivityRetainedProvidesModule {
    /**
     * Same upcast as the service binding, so the activity side and the service side see one
     * manager.
     */
    fun providesTunnelManager(manager: TunnelManagerImpl): net.quaritor.vpn.model.TunnelManager = manager
}
