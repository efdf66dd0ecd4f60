/*
 * Hosts the peer list and peer detail fragments, swapping them as the view model's UI state
 * changes, and passes peer updates to the list. On every resume it reconciles the tunnel state and
 * asks for the location permissions that SsidPermissionsChecker reports missing. It remembers the
 * last answer so that a fresh denial is not asked again at once. A notification intent action can
 * start the VPN permission flow, whose result saves the tunnel as up.
 */
package net.quaritor.vpn.ui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.VpnService
import android.os.Bundle
import android.os.Process
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Peer
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import mu.KLogging
import net.quaritor.vpn.AppNotificationManager
import net.quaritor.vpn.R
import net.quaritor.vpn.logging.CrashReporter
import net.quaritor.vpn.model.TunnelManager
import net.quaritor.vpn.network.NetworkManager
import net.quaritor.vpn.network.SsidPermissionsChecker
import net.quaritor.vpn.ui.peer_detail.PeerDetailsFragment
import net.quaritor.vpn.ui.peer_list.PeerListFragment
import net.quaritor.vpn.util.DispatcherProvider
import org.slf4j.Logger
import org.slf4j.LoggerFactory

const val TUNNEL_STATE_KEY = "net.quaritor.vpn.TUNNEL_STATE_KEY"
/**
 * Window in milliseconds after a permission answer during which a full denial suppresses a new
 * request; see handleSsidPermissions.
 */
const val MAX_LOCATION_PERMISSION_REQUEST_TIME_DIFF = 5000
/**
 * Request code that onRequestPermissionsResult matches to record location answers.
 */
const val LOCATION_PERMISSIONS_REQUEST = 1
const val REQUEST_VPN_PERMISSION_DIALOG_ACTION = "net.quaritor.vpn.REQUEST_VPN_PERMISSION_DIALOG_ACTION"
const val REQUEST_SSID_PERMISSION_DIALOG_ACTION = "net.quaritor.vpn.REQUEST_SSID_PERMISSION_DIALOG_ACTION"

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    @Inject
    lateinit var networkManager: NetworkManager

    @Inject
    lateinit var tunnelManager: TunnelManager

    @Inject
    lateinit var appNotificationManager: AppNotificationManager

    @Inject
    lateinit var crashReporter: CrashReporter

    @Inject
    lateinit var ssidPermissionsChecker: SsidPermissionsChecker

    @Inject
    lateinit var dispatchers: DispatcherProvider

    /**
     * This is registered as a property initializer, so it exists before the activity starts. The
     * result code is not inspected: on return the saved tunnel state is set to up and the VPN
     * permission notification is removed.
     */
    private val vpnPermissionActivityRequest = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        toggleTunnelWithPermissionsResult()
        // Remove the notification once the permission has been granted/denied
        appNotificationManager.removeVpnPermissionRequestNotification()
    }

    @VisibleForTesting
    internal val viewModel: MainActivityViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate: ${Process.myPid()}")

        //Lock the screen orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.main_activity)

        // Handle any initial intent.
        processIntent(intent)

        // repeatOnLifecycle(RESUMED) stops collecting when the activity pauses and restarts on
        // resume, so fragments are swapped only while resumed.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collectLatest { uiState ->
                    when (uiState) {
                        is MainActivityViewModel.SotiVpnUiState.NotConfigured,
                        MainActivityViewModel.SotiVpnUiState.ConfigurationFailed -> {
                            // Both an unconfigured and a failed configuration show an empty list.
                            showVpnListFragment()
                        }
                        is MainActivityViewModel.SotiVpnUiState.PeerList -> {
                            showVpnListFragment(uiState.peerList)
                        }
                        is MainActivityViewModel.SotiVpnUiState.PeerDetail -> {
                            showVpnDetailFragment()
                        }
                    }
                }
            }
        }

        // Back goes through every attached fragment. A list finishes the activity, and a detail
        // asks the view model to return to the list, whose new UI state then swaps the fragment.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                supportFragmentManager.fragments.forEach { fragment: Fragment? ->
                    if (fragment is PeerListFragment) {
                        finish()
                    } else if (fragment is PeerDetailsFragment) {
                        viewModel.navigateToList()
                    }
                }
            }
        })

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Only list fragments receive peer changes, so updates arriving while the detail
                // is shown reach no fragment.
                viewModel.updatePeerFlow.collectLatest { peer: Peer ->
                    supportFragmentManager.fragments.forEach { fragment: Fragment? ->
                        if (fragment is PeerListFragment) {
                            fragment.onPeerChanged(peer)
                        }
                    }
                }
            }
        }
    }

    /**
     * This runs on each return to the foreground, including after the system permission dialog
     * closes, so the permission check repeats then too.
     */
    override fun onResume() {
        super.onResume()
        logger.debug("onResume()")
        tunnelManager.reconcileTunnelState("MainActivity.onResume")
        handleSsidPermissions()
    }

    /**
     * Last location permission answer, mapping each name to its grant result, and the time it came
     * in epoch milliseconds. A time of 0 means no answer yet, so the recent-denial window starts
     * closed.
     */
    private var lastLocationPermissionResult: Map<String, Int> = emptyMap()
    private var lastLocationPermissionResultTime = 0L

    /**
     * Only answers to LOCATION_PERMISSIONS_REQUEST are recorded; permissions and grantResults are
     * paired by index.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSIONS_REQUEST) {
            var count = 1
            val permissionResult = permissions.zip(grantResults.toTypedArray()).toMap()
            permissionResult.forEach {
                logger.debug("($count) Permission ${it.key} result granted:${it.value}")
                count++
            }
            lastLocationPermissionResult = permissionResult
            lastLocationPermissionResultTime = System.currentTimeMillis()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Called from onCreate with the launch intent; a missing or unknown action does nothing.
     */
    private fun processIntent(intent: Intent?) {
        logger.debug("processIntent action:${intent?.action}")
        when (intent?.action) {
            "net.quaritor.vpn.REQUEST_VPN_PERMISSION_DIALOG_ACTION" -> {
                handleVpnPermission()
            }
            "net.quaritor.vpn.REQUEST_SSID_PERMISSION_DIALOG_ACTION" -> {
                // User has tapped our notification, we'll just launch our app.
            }
        }
    }

    /**
     * VpnService.prepare returns null when consent is already given, and nothing is shown then.
     * Otherwise the returned intent opens the system consent screen.
     */
    private fun handleVpnPermission() {
        lifecycleScope.launch {
            VpnService.prepare(this@MainActivity)?.let {
                // Ask the user for the VPN permission
                vpnPermissionActivityRequest.launch(it)
            }
        }
    }

    // Bring the tunnel up once a permissions result is returned.
    private fun toggleTunnelWithPermissionsResult() {
        logger.debug("toggleTunnelWithPermissionsResult")
        tunnelManager.setSavedTunnelState(
            "SOTI_VPN",
            Tunnel.State.UP
        )
    }

    /**
     * Gets the missing permissions and trims the set. It then shows a rationale for background
     * location if the system advises one, and otherwise requests the permissions unless all of
     * them were just denied.
     */
    private fun handleSsidPermissions() {
        lifecycleScope.launch {
            var permissions = ssidPermissionsChecker.checkPermissions()
            logger.debug("handleSsidPermissions $permissions")
            if (permissions.isEmpty()) {
                logger.debug("No permissions required.")
                return@launch
            }

            // Adjust any unnecessary permissions from dialog
            if ((permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) &&
                permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            ) {
                permissions = permissions - Manifest.permission.ACCESS_BACKGROUND_LOCATION
            }

            // Background can only be in the set here when no foreground permission is missing.
            if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this@MainActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            ) {
                showLocationPermissionDialog(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                return@launch
            }

            // needsRequest becomes true if any permission was not denied in the last recorded
            // answer, including permissions never asked.
            var needsRequest = false
            for (permission in permissions) {
                if (lastLocationPermissionResult.containsKey(permission) &&
                    lastLocationPermissionResult[permission] == PERMISSION_DENIED
                ) {
                    continue
                }
                needsRequest = true
            }
            // For example, with both foreground permissions denied 300 ms ago, needsRequest is
            // false and 300 < 5000, so nothing is asked. At 6000 ms after the denial the request
            // goes out again.
            val isRecentlyDenied = System.currentTimeMillis() - lastLocationPermissionResultTime < MAX_LOCATION_PERMISSION_REQUEST_TIME_DIFF
            // Location permissions were already denied by the user, do not ask to grant again
            if (!needsRequest && isRecentlyDenied) {
                logger.debug("The permissions $permissions were already denied by the user")
                return@launch
            }

            ActivityCompat.requestPermissions(this@MainActivity, permissions.toTypedArray(), LOCATION_PERMISSIONS_REQUEST)
        }
    }

    /**
     * The request runs only when the user taps OK; dismissing the dialog asks for nothing.
     */
    private fun showLocationPermissionDialog(permissions: Array<String>) {
        // Explain why location access is needed, then request it again.
        lifecycleScope.launch {
            AlertDialog.Builder(this@MainActivity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.always_allow_location_access)
                .setPositiveButton(R.string.label_ok) { _, _ ->
                    ActivityCompat.requestPermissions(this@MainActivity, permissions, LOCATION_PERMISSIONS_REQUEST)
                }
                .create().show()
        }
    }

    @VisibleForTesting
    internal fun showVpnListFragment(peers: List<Peer>) {
        switchFragment(PeerListFragment.newInstance().apply {
            setListData(peers)
        })
    }

    @VisibleForTesting
    internal fun showVpnListFragment() {
        switchFragment(PeerListFragment.newInstance())
    }

    @VisibleForTesting
    internal fun showVpnDetailFragment() {
        switchFragment(PeerDetailsFragment.newInstance())
    }

    /**
     * replace removes whatever fragment is in the container, and each caller passes a new
     * instance, so a switch always starts the target fresh. commit schedules the transaction
     * rather than running it at once.
     */
    private fun switchFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().also {
            it.replace(R.id.parent_fragment_container, fragment)
        }.commit()
    }

    companion object : KLogging() {
        private const val TAG = "MainActivity"
    }
}
