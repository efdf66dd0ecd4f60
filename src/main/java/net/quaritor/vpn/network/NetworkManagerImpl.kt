/*
 * Watches Wi-Fi networks through a ConnectivityManager callback, works out the current SSID and
 * other network facts, and turns them into VpnSsidEvent values that say whether that SSID is in
 * the bypass set. Every callback, notifyNetworkChange and setSsidsToBypassVPN run their work in
 * one coroutine scope with parallelism 1, so the current* fields and ssidsToBypassVPN are never
 * touched by two coroutines in parallel. checkCurrentSsidForBypassVpn gathers the facts and
 * compares them with the stored ones. On any difference it calls onNetworkChange, which builds the
 * next event chained to the previous state, stores it in currentVpnSsidState and emits it on
 * vpnSsidFlow.
 */
package net.quaritor.vpn.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.core.content.ContextCompat
import com.wireguard.android.backend.VpnSsidBypassEvent
import com.wireguard.android.backend.VpnSsidEvent
import com.wireguard.android.backend.VpnSsidInitialEvent
import com.wireguard.android.backend.VpnSsidRecoveredEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.vpn.util.McUtils
import org.slf4j.LoggerFactory

private const val UNKNOWN_SSID = "<unknown ssid>"

class NetworkManagerImpl constructor(
    @ApplicationContext private val context: Context,
    private val ssidPermissionsChecker: SsidPermissionsChecker,
    dispatchers: DispatcherProvider
) : NetworkManager {
    private val logger = LoggerFactory.getLogger(this::class.java)

    private val connectivityManager: ConnectivityManager = context.getSystemService(ConnectivityManager::class.java)

    /**
     * These hold the last facts seen by checkCurrentSsidForBypassVpn, as the strings read from
     * McUtils. All start null, so the first check counts as a change whenever any value it reads
     * is non-null.
     */
    private var currentSsid : String? = null
    private var currentIsWifiEnabled: String? = null
    private var currentConnectionType: String? = null
    private var currentIsNetworkAvailable: String? = null
    private var currentOperatorName: String? = null
    /**
     * SSIDs here are compared exactly, after quote removal, against currentSsid, and the set is
     * replaced only inside setSsidsToBypassVPN.
     */
    private var ssidsToBypassVPN: Set<String> = emptySet()

    /**
     * limitedParallelism(1) lets only one coroutine of this scope run at a time, which keeps the
     * unsynchronized fields above consistent. SupervisorJob keeps one failed check from cancelling
     * the scope and the checks after it.
     */
    private val scope = CoroutineScope(dispatchers.io().limitedParallelism(1) + SupervisorJob())
    /**
     * From API 31 (S) the callback must carry FLAG_INCLUDE_LOCATION_INFO for the WifiInfo in
     * transportInfo to hold the SSID. The older callback is therefore wrapped, and its methods are
     * reached only through the wrapper.
     */
    private val networkCallback = if (SDK_INT < Build.VERSION_CODES.S) {
        getNetworkCallbackBeforeApi31()
    } else {
        getNetworkCallbackApi31AndAbove(
            getNetworkCallbackBeforeApi31()
        )
    }

    /**
     * The flow has no replay or buffer. An emit with no collector is dropped, and an emit with
     * collectors suspends until each takes it, so late collectors should read currentVpnSsidState.
     */
    override val vpnSsidFlow = MutableSharedFlow<VpnSsidEvent>()
    override var currentVpnSsidState: VpnSsidEvent = VpnSsidInitialEvent()
        private set

    /**
     * This block must stay after vpnSsidFlow and currentVpnSsidState, since initializers and init
     * blocks run in source order and the launched coroutine reads both.
     */
    init {
        scope.launch {
            vpnSsidFlow.emit(currentVpnSsidState)
        }

        // Only networks with Wi-Fi transport match, so the callbacks report Wi-Fi networks; other
        // changes reach the check through notifyNetworkChange.
        connectivityManager.requestNetwork(
            NetworkRequest.Builder().apply {
                addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            }.build(),
            networkCallback
        )
    }

    private fun getNetworkCallbackBeforeApi31(): NetworkCallback {
        return object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                logger.debug("onAvailable (before API 31) $network")
                // From API 26 the system follows onAvailable with onCapabilitiesChanged, which
                // runs the check, so only older releases read the capabilities here.
                if (SDK_INT < Build.VERSION_CODES.O) {
                    val nc = connectivityManager.getNetworkCapabilities(network)
                    nc?.let {
                        checkCurrentSsidForBypassVpn(it)
                    }
                }
                super.onAvailable(network)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                logger.debug("onCapabilitiesChanged (before API 31) $network")
                checkCurrentSsidForBypassVpn(networkCapabilities)
                super.onCapabilitiesChanged(network, networkCapabilities)
            }

            override fun onLost(network: Network) {
                logger.debug("onLost (before API 31) $network")
                // The lost network's capabilities are not passed, so the check falls back to the
                // active network if it has to read the SSID itself.
                scope.launch {
                    checkCurrentSsidForBypassVpn()
                }
                super.onLost(network)
            }
        }
    }

    private fun getNetworkCallbackApi31AndAbove(delegate: NetworkCallback): NetworkCallback {
        return object : NetworkCallback(FLAG_INCLUDE_LOCATION_INFO) {
            override fun onAvailable(network: Network) {
                logger.debug("onAvailable (API 31) $network")
                // Forwarding keeps one code path for both API ranges; the wrapper adds only the
                // flag and logging.
                delegate.onAvailable(network)
                super.onAvailable(network)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                logger.debug("onCapabilitiesChanged (API 31) $network")
                delegate.onCapabilitiesChanged(network, networkCapabilities)
                super.onCapabilitiesChanged(network, networkCapabilities)
            }

            override fun onLost(network: Network) {
                logger.debug("onLost (API 31) $network")
                delegate.onLost(network)
                super.onLost(network)
            }
        }
    }

    /**
     * This returns at once, and callers get no result, only a possible emission. A null
     * networkCapabilities makes the launched work look up the active network's capabilities when
     * it needs them.
     */
    private fun checkCurrentSsidForBypassVpn(networkCapabilities: NetworkCapabilities? = null) {
        logger.debug("checkCurrentSsidForBypassVpn")
        scope.launch {
            if (!isActive) {
                logger.debug("checkCurrentSsidForBypassVpn job is not active anymore. Return.")
                return@launch
            }
            var nc = networkCapabilities
            val mcNet = McUtils.getMcNetworkInfo(context)
            var thisSsid = mcNet["ssid"]
            val isWifiEnabled = mcNet["isWifiEnabled"]
            val connectionType = mcNet["connectionType"]
            val isNetworkAvailable = mcNet["isNetworkAvailable"]
            val operatorName = mcNet["operatorName"]
            logger.debug("checkCurrentSsidForBypassVpn McNetworkInfo ssid: $thisSsid")
            logger.debug("checkCurrentSsidForBypassVpn McNetworkInfo isWifiEnabled: $isWifiEnabled")
            logger.debug("checkCurrentSsidForBypassVpn McNetworkInfo connectionType: $connectionType")
            logger.debug("checkCurrentSsidForBypassVpn McNetworkInfo isNetworkAvailable: $isNetworkAvailable")
            logger.debug("checkCurrentSsidForBypassVpn McNetworkInfo operatorName: $operatorName")
            logger.debug("checkCurrentSsidForBypassVpn currentSsid='$currentSsid'")

            // String.toBoolean is true only for "true", ignoring case, so a missing or other value
            // counts as Wi-Fi off and clears the SSID.
            if (!isWifiEnabled.toBoolean()) { // no Wi-Fi then no SSID
                logger.debug("checkCurrentSsidForBypassVpn no Wi-Fi. SSID is null")
                thisSsid = null
            } else {
                // The method reads the SSID itself only when McUtils gave none.
                if (thisSsid.isNullOrEmpty()) {
                    if (nc == null) {
                        logger.debug("checkCurrentSsidForBypassVpn network capabilities are null. Try go get now.")
                        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                        nc = cm?.let {
                            it.getNetworkCapabilities(it.activeNetwork)
                        }
                    }
                    if (nc == null) {
                        logger.debug("checkCurrentSsidForBypassVpn network capabilities are still null.")
                    } else {
                        // This runs whenever the SSID has to be read here, so the permission
                        // notification is shown or removed before the read.
                        ssidPermissionsChecker.checkPermissions()
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        // Up to API 28 (P) the SSID comes from WifiManager.connectionInfo. Later
                        // releases take it from the WifiInfo in transportInfo, which on API 31 and
                        // above holds it only because of FLAG_INCLUDE_LOCATION_INFO.
                        if (SDK_INT <= Build.VERSION_CODES.P) {
                            @Suppress("DEPRECATION")
                            thisSsid =
                                (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.ssid
                        } else {
                            val transport = nc.transportInfo
                            if (transport is WifiInfo) {
                                thisSsid = transport.ssid
                            }
                        }
                        // Android reports SSIDs in double quotes, so a quoted "Office" becomes
                        // Office, matching plain names in ssidsToBypassVPN.
                        thisSsid = thisSsid?.removeSurrounding("\"")
                        }
                        logger.debug("checkCurrentSsidForBypassVpn SSID from VPN app:'$thisSsid'")
                    }
                }
                // Keeping the last SSID stops a failed read from flipping a bypass state to
                // recovered. For example, currentSsid Office and a read of
                // WifiManager.UNKNOWN_SSID leave thisSsid as Office.
                if (thisSsid.isNullOrEmpty() || thisSsid == WifiManager.UNKNOWN_SSID) {
                    logger.debug("checkCurrentSsidForBypassVpn can not get SSID. Keep last fetched SSID.")
                    thisSsid = currentSsid
                }
            }

            // A difference in any of the five facts counts. A connectionType change with the same
            // SSID still produces a new event.
            val networkChanged = currentSsid != thisSsid ||
                    currentIsWifiEnabled != isWifiEnabled ||
                    currentConnectionType != connectionType ||
                    currentIsNetworkAvailable != isNetworkAvailable ||
                    currentOperatorName != operatorName

            logger.debug("checkCurrentSsidForBypassVpn networkChanged: $networkChanged")
            // The facts are stored before onNetworkChange because it reads currentSsid.
            currentSsid = thisSsid
            currentIsWifiEnabled = isWifiEnabled
            currentConnectionType = connectionType
            currentIsNetworkAvailable = isNetworkAvailable
            currentOperatorName = operatorName
            if (networkChanged) {
                onNetworkChange(true)
            }
        }
    }

    /**
     * This returns at once; the launched coroutine starts another one inside
     * checkCurrentSsidForBypassVpn, with null capabilities.
     */
    override fun notifyNetworkChange() {
        scope.launch {
            logger.debug("notifyNetworkChange()")
            checkCurrentSsidForBypassVpn()
        }
    }

    /**
     * This always replaces currentVpnSsidState and passes the old state into the new event;
     * shouldEmit false only skips the flow. For example, currentSsid Office with the set {Office}
     * gives a bypass event, with an empty set it gives a recovered event for Office, and a null
     * SSID gives a recovered event with null.
     */
    private suspend fun onNetworkChange(shouldEmit: Boolean) {
        logger.debug("onNetworkChange currentSsid:'$currentSsid' ssidsToBypassVPN:$ssidsToBypassVPN shouldEmit:$shouldEmit")
        val ssid = currentSsid
        val state = if (ssid != null) {
            if (ssidsToBypassVPN.contains(ssid)) {
                VpnSsidBypassEvent(ssid, currentVpnSsidState)
            } else {
                VpnSsidRecoveredEvent(ssid, currentVpnSsidState)
            }
        } else {
            VpnSsidRecoveredEvent(null, currentVpnSsidState)
        }
        currentVpnSsidState = state
        logger.debug("onNetworkChange state:$state")
        if (!shouldEmit) return
        logger.debug("onNetworkChange before vpnSsidFlow.emit(state)")
        vpnSsidFlow.emit(state)
        logger.debug("onNetworkChange state:$state emitted")
    }

    /**
     * The work runs on the scope's context, so the set is swapped on the same serialized
     * dispatcher as the checks. An equal set returns early and leaves the permission checker
     * untouched.
     */
    override suspend fun setSsidsToBypassVPN(ssids: Set<String>) {
        withContext(scope.coroutineContext) {
            logger.debug("setSsidsToBypassVPN current ssidsToBypassVPN:${ssidsToBypassVPN.toString()} new SSIDs:${ssids}")
            val wereSsidsChanged = ssidsToBypassVPN != ssids
            if (!wereSsidsChanged) {
                logger.debug("setSsidsToBypassVPN SSIDs are identical. Return.")
                return@withContext
            }
            ssidsToBypassVPN = ssids
            // The state is recomputed for the new set without emitting, so collectors see the
            // change only through currentVpnSsidState or the next emitted event.
            onNetworkChange(shouldEmit = false)
            // The checker must receive the new set before checkPermissions, which reads it to
            // decide whether location permissions are needed.
            ssidPermissionsChecker.setSsidsToBypassVPN(ssids)
            ssidPermissionsChecker.checkPermissions()
        }
    }
}
