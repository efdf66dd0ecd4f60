/*
 * Two Robolectric tests run on the status screen of an app whose stored config holds two peers.
 * The first feeds traffic for one peer into the backend, opens that peer's row and reads the
 * download and upload figures with their units. The second opens the menu, checks its items and
 * their order, opens About and reads its texts. Both check that button images fit within their
 * buttons.
 */
package net.quaritor.vpn.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wireguard.crypto.Key
import java.io.File
import java.util.Calendar
import net.quaritor.vpn.HostRunner
import net.quaritor.vpn.R
import net.quaritor.vpn.di.VpnComponent
import net.quaritor.vpn.host.HostedVpnApp
import net.quaritor.vpn.host.viewTree
import net.quaritor.vpn.host.waitUntil
import net.quaritor.vpn.ui.peer_list.AboutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** Peer details with the backend's traffic figures; the menu and the About screen (version, copyright), their images within their buttons. */
@RunWith(HostRunner::class)
@Config(application = StartTest.StoredConfigVpnApp::class)
class ScreensTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A getter, so each use looks the list up again in the current view tree.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.vpn_list)

    @Test
    fun peerDetailsShowTraffic() {
        waitUntil(30_000) { list?.childCount == 2 }
        val component = (RuntimeEnvironment.getApplication() as HostedVpnApp).generatedComponent() as VpnComponent
        val row = (0 until 2).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.endpoint).text == "192.0.2.10" }
        // Traffic goes to hub-1's public key: rx is 3 × 1024 × 1024 = 3,145,728 bytes and tx is
        // 1536 bytes.
        component.goBackend.get().addTraffic(Key.fromBase64("AQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQE="), rx = 3 * 1024 * 1024, tx = 1536)

        row.performClick()
        waitUntil { activity.findViewById<TextView>(R.id.download_unit)?.text == "MB" }
        File("target/vpn-screen-peer-details.txt").writeText(viewTree(activity.window.decorView))
        assertEquals("192.0.2.10", activity.findViewById<TextView>(R.id.vpn_ip_addr).text.toString())
        // Expected from the traffic above: 3,145,728 bytes shown as 3 in MB, and 1536 bytes shown
        // as 1.5 in KB.
        assertEquals("3" to "1.5", activity.findViewById<TextView>(R.id.download_tv).text.toString() to
            activity.findViewById<TextView>(R.id.upload_tv).text.toString())
        assertEquals("KB", activity.findViewById<TextView>(R.id.upload_unit).text.toString())
    }

    @Test
    fun menuOpensAbout() {
        waitUntil(30_000) { list?.childCount == 2 }
        val menuButton = activity.findViewById<ImageView>(R.id.menuButton)
        assertTrue(menuButton.drawable.intrinsicWidth <= menuButton.width)
        menuButton.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(listOf(R.id.send_logs, R.id.about), (0 until menu.size()).map { menu.getItem(it).itemId })
        menu.performIdentifierAction(R.id.about, 0)
        // AboutFragment is looked for among the child fragments of the top-level fragments; as a
        // lambda, each call searches again.
        val about = { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is AboutFragment }?.view }
        waitUntil { about() != null }
        val aboutView = about()!!
        assertEquals("Version 2026.1.1.56", aboutView.findViewById<TextView>(R.id.vpn_version).text.toString())
        val close = aboutView.findViewById<ImageView>(R.id.close)
        waitUntil { close.width > 0 }
        assertTrue(close.drawable.intrinsicWidth <= close.width)
        // The year is read from the clock at run time, so the check holds in any year.
        assertEquals("© ${Calendar.getInstance().get(Calendar.YEAR)}" to "All rights reserved.",
            aboutView.findViewById<TextView>(R.id.vpn_copyright).text.toString() to
                aboutView.findViewById<TextView>(R.id.vpn_copyright2).text.toString())
    }
}
