/*
 * Binds to a remote mux service found by an intent action, registers this client's handle types
 * and callback with it, and hands out the bound interface. getService resolves the service, checks
 * the host package's signature, binds, and suspends until onServiceConnected sets
 * serviceConnectedFlow or the timeout passes. onServiceConnected stores the interface and gets a
 * connection uuid; onServiceDisconnected clears both. releaseService disconnects that uuid and
 * unbinds. getService and releaseService run under one mutex, while the connection callbacks
 * change the same fields without it.
 */
package net.quaritor.comm

import android.content.ComponentName
import android.content.Context
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.GET_SIGNATURES
import android.content.pm.PackageManager.SIGNATURE_MATCH
import android.content.pm.Signature
import android.os.IBinder
import android.os.Looper

import java.security.MessageDigest

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CommMuxServiceProxy(
    private val context: Context,
    private val handleTypes: ByteArray,
    private val intentAction: String,
    private val callback: ICommMuxCallback.Stub,
) : ServiceConnection {
    /**
     * Non-null lets getService return at once without binding again; it is cleared on disconnect
     * and on release.
     */
    private var commMuxService: ICommMuxService? = null
    /**
     * Empty means not yet registered with the service; it is cleared on disconnect so the next
     * connection registers again.
     */
    private var serviceUuid = ""
    /**
     * Records that unbindService is still owed, so releaseService unbinds only once.
     */
    private var isBound = false
    private val serviceMutex = Mutex()

    /**
     * A StateFlow keeps its latest value, so a connect that lands before getService starts waiting
     * is still seen.
     */
    private val serviceConnectedFlow = MutableStateFlow(false)

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        LOGGER.debug("begin")

        val muxService = ICommMuxService.Stub.asInterface(service)
        commMuxService = muxService
        // When asInterface yields null the flag stays false, and a waiting getService runs until
        // the timeout.
        if (muxService == null) {
            return
        }

        // Registration happens only while no uuid is held, which avoids a second registration on
        // the same connection.
        if (serviceUuid.isBlank()) {
            serviceUuid = muxService.connectCommService(handleTypes, callback)

            LOGGER.info("connection uuid [$serviceUuid]")
        }

        // Set after the interface and uuid are stored, so a getService resumed by this flag sees
        // both.
        serviceConnectedFlow.value = true

        LOGGER.debug("end")
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        LOGGER.debug("begin")

        serviceConnectedFlow.value = false
        commMuxService = null
        serviceUuid = ""
    }

    suspend fun releaseService() {
        LOGGER.debug("begin")

        serviceMutex.withLock {
            // disconnectCommService is called only with a uuid; unbindService runs only while
            // bound, and the resets run either way.
            commMuxService?.takeIf { serviceUuid.isNotBlank() }?.let {
                val resultOfDisconnect = it.disconnectCommService(serviceUuid)
                LOGGER.info("disconnectCommService $resultOfDisconnect")
            }
            if (isBound) {
                context.unbindService(this)
                isBound = false
            }
            serviceConnectedFlow.value = false
            serviceUuid = ""
            commMuxService = null
        }
    }

    suspend fun getService(): ICommMuxService? {
        LOGGER.debug("begin")

        serviceMutex.withLock {
            // On the main thread it never binds; it just returns whatever is stored, which is null
            // before any earlier binding.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOGGER.warn("getService() from Main thread will yield null if this is the first call")
                return commMuxService
            }

            if (null != commMuxService) {
                LOGGER.debug("Service already bound.")
                return commMuxService
            }

            LOGGER.debug("Service is not bound. Create binding.")

            // resolveService yields null when nothing handles the action; inside apply,
            // serviceInfo refers to the resolved entry.
            context.packageManager.resolveService(Intent(intentAction), 0).apply {
                if (null == this) {
                    LOGGER.error("No Comm service is found. Make sure Mobicontrol agent is installed and newer than 14.4.7.b1103")
                    return null
                }

                val appInfo = context.packageManager.getPackageInfo(
                    serviceInfo.applicationInfo.packageName,
                    GET_SIGNATURES
                )
                // Binding goes ahead only if the host package's first signature hashes to the
                // expected digest or the package matches the platform "android" signature.
                if (hasQualifiedReleaseSignature(appInfo) || context.packageManager.checkSignatures(
                        "android",
                        appInfo.packageName
                    ) == SIGNATURE_MATCH
                ) {
                    val appIntent =
                        Intent().apply { component = ComponentName(serviceInfo.applicationInfo.packageName, serviceInfo.name) }
                    val result = context.bindService(appIntent, this@CommMuxServiceProxy, BIND_AUTO_CREATE)
                    // Registered even when bindService returns false; unbindService releases it.
                    isBound = true
                    if (result) {
                        // Waits up to SERVICE_BINDING_TIMEOUT for the flag to turn true; on
                        // timeout it logs and still returns the field, which may be null.
                        if (withTimeoutOrNull(SERVICE_BINDING_TIMEOUT) {
                                serviceConnectedFlow.first { it }
                            } == null) {
                            LOGGER.error("Couldn't connect before time out")
                        }
                    }

                    LOGGER.debug("commMuxService: {}, result: {}", commMuxService, result)

                    return commMuxService
                } else {
                    LOGGER.error("Permission denial: agent is not release signed or platform signed!")
                    return null
                }
            }

        }
    }

    /**
     * Hashes only the first signature with SHA-256 and compares the uppercase hex against a fixed
     * digest; no signatures or any exception gives false.
     */
    private fun hasQualifiedReleaseSignature(callerPkg: PackageInfo): Boolean {
        try {
            val md = MessageDigest.getInstance("SHA-256")
            // Signatures of the package hosting the service
            val receivedSignatures: List<Signature> = callerPkg.signatures?.toList() ?: emptyList()
            if (receivedSignatures.isNotEmpty()) {
                md.update(receivedSignatures[0].toByteArray())
                val ciphertext = md.digest()
                return "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67" == bytesToHexString(ciphertext)
            }
        } catch (e: Exception) {
            LOGGER.warn("Caller application is not SOTI signed", e)
        }
        return false
    }

    private fun bytesToHexString(bytes: ByteArray): String {
        // Each byte becomes two uppercase hex digits and negative bytes print unsigned, so -1
        // gives "FF" and a 32-byte digest gives 64 characters.
        return StringBuilder(2 * bytes.size).apply{ bytes.forEach { b -> append(String.format("%02X", b))} }.toString()
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(CommMuxServiceProxy::class.java)
        /**
         * In milliseconds, the unit withTimeoutOrNull takes for a Long.
         */
        const val SERVICE_BINDING_TIMEOUT: Long = 5000
    }
}
