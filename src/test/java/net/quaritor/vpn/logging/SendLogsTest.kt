/*
 * Runs an SFTP server on the loopback interface around each test and points the app at it through
 * system properties, then checks what lands in the server's upload directory. One test drives the
 * log upload through the main screen's menu and dialog. The other triggers the app's
 * uncaught-exception handler and checks that the crash file is kept and the earlier handler
 * called. It then initializes the crash reporter again to send the crash. The server and
 * properties are per test: set up in the Before method, stopped and cleared in the After method.
 */
package net.quaritor.vpn.logging

import android.app.AlertDialog
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipFile
import net.quaritor.vpn.R
import net.quaritor.vpn.di.VpnComponent
import net.quaritor.vpn.host.HostedVpnApp
import net.quaritor.vpn.host.waitUntil
import net.quaritor.vpn.ui.MainActivity
import org.apache.sshd.common.config.keys.PublicKeyEntry
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import net.quaritor.vpn.HostRunner
import org.robolectric.annotation.Config

/**
 * Send logs (the menu's item, confirmed in its dialog): the log files are zipped and put by SFTP on
 * the server the settings name (here, this machine). A crash caught by the handler is kept and sent
 * the same way at the next start.
 */
@RunWith(HostRunner::class)
@Config(application = HostedVpnApp::class)
class SendLogsTest {
    /**
     * A new temporary directory per test instance serves as the server's file-system root.
     */
    private val root: File = Files.createTempDirectory("sftp").toFile()
    private val server = SshServer.setUpDefaultServer()

    @Before
    fun startServer() {
        // The upload folder is created before the app connects, and both tests look for the
        // uploaded zip there.
        File(root, "VPN/Android").mkdirs()
        server.host = "127.0.0.1"
        // Port 0 lets the system pick a free port. The chosen port is read back after start.
        server.port = 0
        server.keyPairProvider = SimpleGeneratorHostKeyProvider().apply { algorithm = "RSA" }
        // Accepts one fixed user name and password. Any other login is refused.
        server.setPasswordAuthenticator { user, password, _ -> user == "report_uploader" && password == "" }
        server.subsystemFactories = listOf(SftpSubsystemFactory())
        server.fileSystemFactory = VirtualFileSystemFactory(root.toPath())
        server.start()
        // The host key is generated at start, so it is read afterwards and published as the
        // known-hosts line the app checks the server against.
        val hostKey = server.keyPairProvider.loadKeys(null).first().public
        System.setProperty("net.quaritor.vpn.sftp.host", "127.0.0.1")
        System.setProperty("net.quaritor.vpn.sftp.port", server.port.toString())
        // The known-hosts entry uses the bracketed host and port form, as SSH does for a port
        // other than 22.
        System.setProperty("net.quaritor.vpn.sftp.knownHosts", "[127.0.0.1]:${server.port} ${PublicKeyEntry.toString(hostKey)}")
    }

    @After
    fun stopServer() {
        // Stops the server immediately and clears the properties, so a later test does not reach a
        // stopped server.
        server.stop(true)
        listOf("host", "port", "knownHosts").forEach { System.clearProperty("net.quaritor.vpn.sftp.$it") }
    }

    @Test
    @Config(application = ChainedHandlerVpnApp::class)
    fun crashIsKeptAndSentOnNextStart() {
        val context = RuntimeEnvironment.getApplication()
        try {
            // the handler the app's start installed
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            // The app's handler must pass the crash on to the handler that was the default before
            // the app started.
            assertTrue(ChainedHandlerVpnApp.chained)
            assertTrue(File(context.filesDir, PENDING_CRASH_FILE).exists())

            // Initializing the crash reporter of a new component plays the role of the next app
            // start.
            VpnComponent(context).crashReporter.get().init()   // the next start
            val uploads = File(root, "VPN/Android")
            val end = System.currentTimeMillis() + 20_000
            // Both conditions must hold before the zip is read: a file has been uploaded and the
            // pending crash file is gone.
            while (uploads.list()!!.isEmpty() || File(context.filesDir, PENDING_CRASH_FILE).exists()) {
                check(System.currentTimeMillis() < end) { "no upload" }
                Thread.sleep(50)
            }
            ZipFile(uploads.listFiles()!!.single()).use { zip ->
                assertTrue(zip.getInputStream(zip.getEntry("crash_stacktrace.txt")).reader().readText().contains("boom"))
            }
        } finally {
            // Clears the default handler, so the handlers set in this test do not reach later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }

    /** The app on a device whose own crash handler records that the app's handler passed the crash on. */
    class ChainedHandlerVpnApp : HostedVpnApp() {
        /**
         * Set before the app starts, so it is already the default when the app installs its own
         * handler.
         */
        override fun beforeStart() = Thread.setDefaultUncaughtExceptionHandler { _, _ -> chained = true }

        companion object {
            /**
             * Kept in the companion, so the test reads it without holding the app instance.
             */
            @Volatile
            var chained = false
        }
    }

    @Test
    fun menuSendsZipOfLogs() {
        val context = RuntimeEnvironment.getApplication()
        // Two log files with different contents let the test check that both are zipped and that
        // the current one is kept intact.
        File(context.filesDir, "vpn.log").writeText("current log\n")
        File(context.filesDir, "vpn.1.log").writeText("older log\n")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The menu button may appear only after setup, so the test waits for it.
        waitUntil { activity.findViewById<View>(R.id.menuButton) != null }

        // menu, Send logs, and Send in the dialog
        activity.findViewById<View>(R.id.menuButton).performClick()
        // Choosing the send-logs item opens a confirmation dialog. Its positive button starts the
        // upload.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.send_logs, 0)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The toast marks completion. The upload gets a longer wait than the default.
        waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Debug Logs has been sent to Vendor Inc" }

        val uploaded = File(root, "VPN/Android").listFiles()!!.toList()
        assertEquals(1, uploaded.size)
        // Only the prefix and suffix of the uploaded name are checked.
        assertTrue(uploaded[0].name, uploaded[0].name.startsWith("VPN_") && uploaded[0].name.endsWith(".zip"))
        ZipFile(uploaded[0]).use { zip ->
            assertEquals(setOf("device_info.json", "vpn.log", "vpn.1.log"), zip.entries().toList().map { it.name }.toSet())
            assertEquals("current log\n", zip.getInputStream(zip.getEntry("vpn.log")).reader().readText())
        }
    }
}
