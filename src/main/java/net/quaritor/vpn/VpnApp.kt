package net.quaritor.vpn

import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import net.quaritor.vpn.logging.AppSignatureLogger
import net.quaritor.vpn.logging.CrashReporter
import net.quaritor.vpn.logging.ProcessLifecycleLogger
import net.quaritor.vpn.model.TunnelManager
import net.quaritor.vpn.model.VpnMessageHandler

/**
 * Starts what runs for the whole process: crash capture (and the upload of a crash kept from the
 * last run), the process and signature logs, the tunnel manager, and the handler of the server's
 * VPN messages, which starts listening when it is created.
 */
@HiltAndroidApp
open class VpnApp : Hilt_VpnApp() {

    @Inject
    lateinit var crashReporter: CrashReporter

    @Inject
    lateinit var tunnelManager: TunnelManager

    @Inject
    lateinit var vpnMessageHandler: VpnMessageHandler

    @Inject
    lateinit var appSignatureLogger: AppSignatureLogger

    @Inject
    lateinit var processLifecycleLogger: ProcessLifecycleLogger

    override fun onCreate() {
        super.onCreate()
        crashReporter.init()
        processLifecycleLogger.logProcessStart()
        processLifecycleLogger.logExitReasons()
        appSignatureLogger.logAppSignatures()
        tunnelManager.onCreate()
    }
}
