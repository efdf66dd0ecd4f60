/*
 * Holds one lazily built provider per binding and uses them to fill in the fields of the app, the
 * activity, the fragments and the services when their injectors are called. Each provider wrapped
 * by single builds its object on the first get() and returns that same object afterwards.
 * Properties are declared in dependency order, because each initializer reads the fields above it.
 * Hilt_VpnApp keeps one component per application, so each singleton here is one per process.
 */
package net.quaritor.vpn.di

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.GoBackend_VpnService_GeneratedInjector
import com.wireguard.android.backend.GoBackend_VpnService_MembersInjector
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import javax.inject.Provider
import net.quaritor.vpn.CommConnector
import net.quaritor.vpn.LaunchService
import net.quaritor.vpn.LaunchService_GeneratedInjector
import net.quaritor.vpn.LaunchService_MembersInjector
import net.quaritor.vpn.VpnApp
import net.quaritor.vpn.VpnApp_GeneratedInjector
import net.quaritor.vpn.logging.AppSignatureLogger_Factory
import net.quaritor.vpn.logging.ProcessLifecycleLogger_Factory
import net.quaritor.vpn.sotiVpnCallbackFlow
import net.quaritor.vpn.ui.MainActivity
import net.quaritor.vpn.ui.MainActivityViewModel
import net.quaritor.vpn.ui.MainActivityViewModel_Factory
import net.quaritor.vpn.ui.MainActivity_GeneratedInjector
import net.quaritor.vpn.ui.MainActivity_MembersInjector
import net.quaritor.vpn.ui.peer_detail.PeerDetailsFragment
import net.quaritor.vpn.ui.peer_detail.PeerDetailsFragment_GeneratedInjector
import net.quaritor.vpn.ui.peer_detail.PeerDetailsFragment_MembersInjector
import net.quaritor.vpn.ui.peer_list.PeerListFragment
import net.quaritor.vpn.ui.peer_list.PeerListFragment_GeneratedInjector

/**
 * The app's object graph, written by hand from the Dagger factories in the tree: one instance of
 * each binding per process (every app binding is a singleton), and the injectors of the entry
 * points.
 */
internal class VpnComponent(application: Application) :
    VpnApp_GeneratedInjector,
    MainActivity_GeneratedInjector,
    PeerListFragment_GeneratedInjector,
    PeerDetailsFragment_GeneratedInjector,
    LaunchService_GeneratedInjector,
    GoBackend_VpnService_GeneratedInjector {

    private val module = AppProvidesModule()

    /**
     * Holds the application context, not the Application passed in, so every binding that takes a
     * Context gets one that lives as long as the process.
     */
    val context: Provider<Context> = InstanceFactory.create(application.applicationContext)
    val dispatchers = single(AppProvidesModule_ProvidesDispatchersFactory.create(module))
    /**
     * The one instance that both tunnelManagerImpl and vpnMessageHandler receive below.
     */
    val tunnelMutex = single(AppProvidesModule_ProvidesTunnelMutexFactory.create(module))
    /**
     * These two stores have the same type and are passed by field, not by type; swapping them
     * would give UserKnobs the install-status file.
     */
    private val settingsDataStore = single(AppProvidesModule_ProvideSettingsDataStoreFactory.create(module, context))
    private val installStatusDataStore = single(AppProvidesModule_ProvideInstallStatusDataStoreFactory.create(module, context))
    private val userKnobs = single(AppProvidesModule_ProvideUserKnobsFactory.create(module, settingsDataStore))
    val appNotificationManager = single(AppProvidesModule_ProvidesAppNotificationManagerFactory.create(module, context))
    val ssidPermissionsChecker = single(AppProvidesModule_ProvideSsidPermissionsCheckerFactory.create(module, context, appNotificationManager))
    val networkManager = single(AppProvidesModule_ProvideNetworkManagerFactory.create(module, context, ssidPermissionsChecker, dispatchers))
    val configStore = single(AppProvidesModule_ProvidesConfigStoreFactory.create(module, context, dispatchers))
    val crashReporter = single(AppProvidesModule_ProvidesCrashReporterFactory.create(module, context, dispatchers))
    private val wgLogger = single(AppProvidesModule_ProvidesWgLoggerFactory.create(module))
    private val wgBridge = single(AppProvidesModule_ProvidesWgBridgeFactory.create(module, context))
    private val wgMonitor = single(AppProvidesModule_ProvidesWgMonitorFactory.create(module, wgLogger))
    val goBackend: Provider<GoBackend> = single(AppProvidesModule_ProvideGoBackendFactory.create(module, context, wgBridge, wgMonitor))
    private val callbackProxy = single(AppProvidesModule_ProvidesSotiVpnServiceCallbackProxyFactory.create(module))
    private val aidlConnectionHandler = single(AppProvidesModule_ProvidesAidlConnectionHandlerFactory.create(module))
    private val commConnectionHandler = single(AppProvidesModule_ProvidesCommConnectionHandlerFactory.create(module))
    /**
     * Reads CommConnectionHandler's companion flow, so it does not depend on commConnectionHandler
     * having been built.
     */
    private val commConnectionStateFlow = single(AppProvidesModule_ProvidesCommConnectionStateFlowFactory.create(module))
    val commMessageSender = single(AppProvidesModule_ProvidesCommMessageSenderFactory.create(module))
    /**
     * Only tunnelManagerImpl takes it, so it is built, and its send loop started, when the manager
     * is first built.
     */
    private val commMessageSenderQueue = single(AppProvidesModule_ProvideCommMessageSenderQueueFactory.create(module, commMessageSender, dispatchers))
    private val exceptionHandler = single(AppProvidesModule_ProvideCommExceptionHandlerFactory.create(module))
    private val rawBufferHandler = single(AppProvidesModule_ProvidesRawBufferHandlerFactory.create(module))
    private val moshi = single(AppProvidesModule_ProvideMoshiFactory.create(module, context))
    val muxMessageHandler = single(AppProvidesModule_ProvideMuxMessageHandlerFactory.create(module, context, dispatchers, moshi))
    private val vpnMsgFlow = single(AppProvidesModule_ProvideVpnMsgFlowFactory.create(module, muxMessageHandler))
    val commClient = single(AppProvidesModule_ProvideCommClientFactory.create(
        module, context, muxMessageHandler, commConnectionHandler, rawBufferHandler, commMessageSender, exceptionHandler))
    /**
     * Built here rather than in AppProvidesModule, from the comm client, the connection state flow
     * and the dispatchers; only LaunchService receives it.
     */
    val commConnector = single(Provider { CommConnector(commClient.get(), commConnectionStateFlow.get(), dispatchers.get()) })
    val installStatusSender = single(AppProvidesModule_ProvidesInstallStatusSenderFactory.create(
        module, context, commMessageSender, installStatusDataStore, dispatchers))
    /**
     * The Provider reads the top-level sotiVpnCallbackFlow when the manager is built; since
     * tunnelManagerImpl is single, that happens once.
     */
    val tunnelManagerImpl = single(AppProvidesModule_ProvidesTunnelManagerImplFactory.create(
        module, context, goBackend, configStore, dispatchers, Provider { sotiVpnCallbackFlow }, appNotificationManager,
        installStatusSender, tunnelMutex, userKnobs, networkManager, commMessageSenderQueue, callbackProxy))
    val vpnMessageHandler = single(AppProvidesModule_ProvideVpnMessageHandlerFactory.create(
        module, vpnMsgFlow, tunnelManagerImpl, dispatchers, commMessageSender, tunnelMutex, installStatusSender))
    private val appSignatureLogger = single(AppSignatureLogger_Factory.create(context))
    private val processLifecycleLogger = single(ProcessLifecycleLogger_Factory.create(context))

    /**
     * Not wrapped in single: each get() runs the module method again, which returns the same
     * TunnelManagerImpl, so no second manager appears.
     */
    private val serviceTunnelManager = ServiceProvidesModule_ProvidesTunnelManagerFactory.create(ServiceProvidesModule(), tunnelManagerImpl)
    private val activityTunnelManager =
        ActivityRetainedProvidesModule_ProvidesTunnelManagerFactory.create(ActivityRetainedProvidesModule(), tunnelManagerImpl)
    /**
     * Unscoped, so each get() builds a new MainActivityViewModel. Keeping one per activity is left
     * to ViewModelProvider, which calls the factory below only when its store has none.
     */
    private val viewModelFactory = MainActivityViewModel_Factory.create(activityTunnelManager, dispatchers, crashReporter)

    /** Builds the activity's view models (only MainActivityViewModel is Hilt-injected). */
    val viewModelProviderFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other class fails here with IllegalArgumentException; the cast only restates the
            // type already checked.
            require(modelClass == MainActivityViewModel::class.java) { "unknown view model $modelClass" }
            return modelClass.cast(viewModelFactory.get())!!
        }
    }

    /**
     * Called from Hilt_VpnApp.onCreate before VpnApp.onCreate makes its startup calls. Getting
     * vpnMessageHandler builds it here, together with the mux handler, the message flow and
     * TunnelManagerImpl.
     */
    override fun injectVpnApp(vpnApp: VpnApp) {
        vpnApp.crashReporter = crashReporter.get()
        vpnApp.tunnelManager = tunnelManagerImpl.get()
        vpnApp.vpnMessageHandler = vpnMessageHandler.get()
        vpnApp.appSignatureLogger = appSignatureLogger.get()
        vpnApp.processLifecycleLogger = processLifecycleLogger.get()
    }

    /**
     * Uses activityTunnelManager, which is the same TunnelManagerImpl; a new members injector is
     * created on each call.
     */
    override fun injectMainActivity(mainActivity: MainActivity) =
        MainActivity_MembersInjector.create(activityTunnelManager, dispatchers, appNotificationManager, crashReporter,
            networkManager, ssidPermissionsChecker).injectMembers(mainActivity)

    /**
     * PeerListFragment has no fields to inject.
     */
    override fun injectPeerListFragment(peerListFragment: PeerListFragment) = Unit

    override fun injectPeerDetailsFragment(peerDetailsFragment: PeerDetailsFragment) =
        PeerDetailsFragment_MembersInjector.create(dispatchers).injectMembers(peerDetailsFragment)

    /**
     * The service gets the same networkManager and TunnelManagerImpl as the activity.
     */
    override fun injectLaunchService(launchService: LaunchService) =
        LaunchService_MembersInjector.create(context, commConnector, serviceTunnelManager, aidlConnectionHandler, dispatchers,
            networkManager).injectMembers(launchService)

    /**
     * GoBackend.VpnService gets TunnelManagerImpl directly, not through a TunnelManager binding.
     */
    override fun injectGoBackend_VpnService(service: GoBackend.VpnService) =
        GoBackend_VpnService_MembersInjector.create(tunnelManagerImpl, appNotificationManager).injectMembers(service)

    private companion object {
        // DoubleCheck calls the wrapped provider once, on the first get(), even when threads race,
        // and returns that result afterwards.
        fun <T> single(provider: Provider<T>): Provider<T> = DoubleCheck.provider(provider)
    }
}
