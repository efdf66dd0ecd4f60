/*
 * Bound service that exposes the AIDL interface to a remote client. A bind succeeds only with the
 * expected action. registerCallback publishes the client's callback in a shared state flow,
 * watches that callback's binder for process death, and asks the connector to connect.
 * unregisterCallback clears the flow and asks it to disconnect. If the remote process dies, the
 * death recipient clears the callback and reports the AIDL disconnect. The remaining calls pass
 * network-change and wipe requests to the injected managers.
 */
package net.quaritor.vpn

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

import net.quaritor.mobicontrol.sotivpn.ISotiVpnService
import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback
import net.quaritor.vpn.comm.AidlConnectionHandler
import net.quaritor.vpn.model.TunnelManager
import net.quaritor.vpn.network.NetworkManager
import net.quaritor.vpn.util.DispatcherProvider

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal const val SOTI_VPN_ACTION_BIND = "net.quaritor.vpn.action.BIND"
/**
 * Holds the current remote callback, or null when none is registered. It starts as null.
 */
internal val sotiVpnCallbackFlow = MutableStateFlow<ISotiVpnServiceCallback?>(null)

@AndroidEntryPoint
class LaunchService : Hilt_LaunchService() {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    @Inject
    lateinit var tunnelManager: TunnelManager

    @Inject
    lateinit var networkManager: NetworkManager

    @Inject
    lateinit var aidlConnectionHandler: AidlConnectionHandler

    @Inject
    lateinit var commConnector: CommConnector

    @ApplicationContext
    @Inject
    lateinit var context: Context

    @Inject
    lateinit var dispatchers: DispatcherProvider

    // Runs when the linked callback binder dies. It clears the callback and reports the disconnect
    // like unregisterCallback does, but it does not ask the connector to disconnect.
    private val deathRecipient = IBinder.DeathRecipient {
        logger.info("deathRecipient binderDied")
        sotiVpnCallbackFlow.value = null
        aidlConnectionHandler.onAidlDisconnected()
    }

    // Binder of the last registered callback. A repeat registration from the same binder neither
    // reports a new connection nor links to death again.
    private var mcRemoteBinder: IBinder? = null

    override fun onCreate() {
        logger.info("onCreate()")
        super.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? {
        logger.info("onBind() action:${intent?.action}")
        // A null intent or any other action gets null, which refuses the bind.
        return if (SOTI_VPN_ACTION_BIND == intent?.action) binder else null
    }

    private val binder = object : ISotiVpnService.Stub() {
        @Throws(RemoteException::class)
        override fun registerCallback(callback: ISotiVpnServiceCallback) {
            logger.info("registerCallback callback.asBinder: ${callback.asBinder()}")

            // only link to death once per remote binder
            callback.asBinder().let { binder ->
                if (binder != mcRemoteBinder) {
                    mcRemoteBinder = binder
                    aidlConnectionHandler.onAidlConnected()
                    binder.linkToDeath(deathRecipient, 0)
                }
            }
            sotiVpnCallbackFlow.value = callback
            // connect is asynchronous and does nothing when the client is already connected or
            // connecting.
            commConnector.connect()
        }

        override fun unregisterCallback() {
            logger.info("unregisterCallback")
            // mcRemoteBinder stays set here, so registering again from the same binder skips
            // onAidlConnected.
            sotiVpnCallbackFlow.value = null
            commConnector.disconnect()
        }

        override fun notifyNetworkChange() {
            logger.info("notifyNetworkChange")
            networkManager.notifyNetworkChange()
        }

        override fun wipe() {
            logger.info("wipe")
            tunnelManager.wipe()
        }
    }
}
