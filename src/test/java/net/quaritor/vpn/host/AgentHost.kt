/*
 * Sets up the agent side on the Robolectric device: keystore provider, VPN consent, agent file and
 * device-info state, installed packages, content providers and the mux service. install must run
 * before app code looks the agent up. HostedVpnApp calls it before the app starts, and
 * ConfigStoreTest calls it directly. The mux property keeps the bound service instance, so tests
 * can inspect what the app registered on it.
 */
package net.quaritor.vpn.host

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import java.io.File
import net.quaritor.stubs.agent.AgentMuxService
import net.quaritor.stubs.agent.AgentState
import net.quaritor.stubs.agent.DeviceInfoProvider
import net.quaritor.stubs.agent.FeatureReportProvider
import net.quaritor.stubs.agent.FileContentProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** Puts the agent stand-in (stubs/net/quaritor/stubs/agent) on the Robolectric device. */
object AgentHost {
    /**
     * The component the app binds to for the mux link, named under the agent package.
     */
    private val MUX = ComponentName(AgentState.PACKAGE, "net.quaritor.mobicontrol.comm.CommMuxService")

    /**
     * Set only by install. Reading it before install throws, because it is lateinit.
     */
    lateinit var mux: AgentMuxService
        private set

    fun install(app: Application) {
        // The provider is added only if none named AndroidKeyStore exists, so repeated installs
        // are harmless.
        FakeAndroidKeyStore.install()
        // the user has granted the VPN consent
        ShadowVpnService.setPrepareResult(null)
        // Agent files live under the app's cache directory, which is where ConfigStoreTest
        // searches for the saved config file.
        AgentState.filesDir = File(app.cacheDir, "agent-files")
        AgentState.deviceInfo["device_info"] = mutableMapOf("device_id" to "ROBO-0001")
        // Network info starts empty, and tests fill in the SSID later.
        AgentState.deviceInfo["network_info"] = mutableMapOf()
        val pm = shadowOf(app.packageManager)
        // the agent is signed like the platform, which CommMuxServiceProxy accepts
        val signature = Signature("30820100")
        // The agent package and the android package get the same signature, so a signature
        // comparison between them matches.
        listOf(AgentState.PACKAGE, "android").forEach { name ->
            pm.installPackage(PackageInfo().apply {
                packageName = name
                versionName = "2026.1.0"
                signatures = arrayOf(signature)
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
        }
        // Each provider is registered under an authority built from the agent package name.
        Robolectric.setupContentProvider(DeviceInfoProvider::class.java, "${AgentState.PACKAGE}.deviceInfo")
        Robolectric.setupContentProvider(FileContentProvider::class.java, "${AgentState.PACKAGE}.fileContent")
        Robolectric.setupContentProvider(FeatureReportProvider::class.java, "${AgentState.PACKAGE}.featureReport")
        mux = AgentMuxService()
        pm.addServiceIfNotPresent(MUX)
        pm.addIntentFilterForService(MUX, IntentFilter("net.quaritor.comm.START_SERVICE"))
        // Binding the mux component returns this same instance, so tests see the state the app
        // creates on it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(MUX), MUX, mux)
    }
}
