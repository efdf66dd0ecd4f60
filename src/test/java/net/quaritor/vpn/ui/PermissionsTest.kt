/*
 * Two Robolectric tests drive MainActivity through the app's permission requests. The first makes
 * VpnService.prepare ask for consent, catches the activity's request for the consent screen,
 * answers it with RESULT_OK and waits for the SOTI_VPN tunnel to come up. The second waits until
 * the app reports SSIDs that need a permission, then checks that the activity asks for fine
 * location.
 */
package net.quaritor.vpn.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.runBlocking
import net.quaritor.vpn.AgentLinkTest
import net.quaritor.vpn.HostRunner
import net.quaritor.vpn.di.VpnComponent
import net.quaritor.vpn.host.HostedVpnApp
import net.quaritor.vpn.host.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/** The VPN consent request (its intent action) and the location request for the Wi-Fi name. */
@RunWith(HostRunner::class)
@Config(application = AgentLinkTest.BypassConfigVpnApp::class)
class PermissionsTest {
    @Test
    fun vpnConsentThenTunnelUp() {
        val component = (RuntimeEnvironment.getApplication() as HostedVpnApp).generatedComponent() as VpnComponent
        val consent = Intent("com.android.vpndialogs.ConfirmDialog")
        // While this intent is set, VpnService.prepare returns it, so the activity has to ask for
        // consent before it can start the tunnel.
        ShadowVpnService.setPrepareResult(consent)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(REQUEST_VPN_PERMISSION_DIALOG_ACTION)).setup()
        val activity = shadowOf(controller.get())
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Each read of nextStartedActivityForResult takes the request off the queue, so the
        // matching one is kept in request and survives later polls that return null; a started
        // activity with any other action is passed over.
        waitUntil { (activity.nextStartedActivityForResult?.takeIf { it.intent.action == consent.action } ?: request).also { request = it } != null }
        val started = request!!

        // Cleared so that a later prepare call finds consent already given and the tunnel can
        // start.
        ShadowVpnService.setPrepareResult(null)
        activity.receiveResult(started.intent, Activity.RESULT_OK, null)
        waitUntil(30_000) { runBlocking { component.tunnelManagerImpl.get().getTunnels()["SOTI_VPN"]?.state?.value } == Tunnel.State.UP }
    }

    @Test
    fun locationRequestedForBypassedWifi() {
        val component = (RuntimeEnvironment.getApplication() as HostedVpnApp).generatedComponent() as VpnComponent
        // the app takes the SSIDs to bypass from the stored configuration in the background; the activity asks on resume
        waitUntil(30_000) { runBlocking { component.ssidPermissionsChecker.get().checkPermissions() }.isNotEmpty() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil(30_000) { shadowOf(activity).lastRequestedPermission != null }
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }
}
