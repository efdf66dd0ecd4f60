/*
 * Sends listener register and unregister transactions by raw binder code, taking the codes for
 * each binder from a SotiVpnCallbackLayout. On the first register for a binder it probes by
 * sending the LISTENER_FIRST register code, 2+1+1 = 4, which under PRIVATE_DNS_FIRST is
 * getGlobalPrivateDnsHost. Leftover reply data or a SecurityException selects PRIVATE_DNS_FIRST,
 * and registration is then sent again with code 9+1+1 = 11. The detected layout is cached per
 * binder, and unregister does nothing until a layout is known.
 */
package net.quaritor.vpn.model

import android.os.IBinder
import android.os.Parcel

import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback
import net.quaritor.vpn.model.SotiVpnCallbackLayout.LISTENER_FIRST
import net.quaritor.vpn.model.SotiVpnCallbackLayout.PRIVATE_DNS_FIRST

import org.slf4j.LoggerFactory

/**
 * [SotiVpnServiceCallbackProxy] which dynamically detects which [SotiVpnCallbackLayout] the Agent's callback expects
 */
internal class ProbingSotiVpnServiceCallbackProxy : SotiVpnServiceCallbackProxy {

    private val logger = LoggerFactory.getLogger(javaClass)

    private val cache = HashMap<IBinder, SotiVpnCallbackLayout>()

    override fun registerNetworkChangeListener(callback: ISotiVpnServiceCallback) {
        val binder = callback.asBinder()
        val layout = cached(binder)
        if (layout != null) {
            transactVoid(binder, layout.registerNetworkChangeListener)
        } else {
            // The probe doubles as the registration, so no extra register call follows here.
            val detected = probeAndRegister(binder)
            logger.info("Detected Agent transaction layout: $detected")
            remember(binder, detected)
        }
    }

    override fun unregisterNetworkChangeListener(callback: ISotiVpnServiceCallback) {
        val binder = callback.asBinder()
        val layout = cached(binder)
        if (layout == null) {
            logger.debug("Agent transaction layout unknown, skipping unregister")
            return
        }
        transactVoid(binder, layout.unregisterNetworkChangeListener)
    }

    @Synchronized
    private fun cached(binder: IBinder): SotiVpnCallbackLayout? =
        cache[binder]

    @Synchronized
    private fun remember(binder: IBinder, layout: SotiVpnCallbackLayout) {
        // Drops entries whose remote process has died before the new binder is added.
        cache.keys.retainAll { it.isBinderAlive }
        cache[binder] = layout
    }

    /**
     * Registers a (failure-tolerant) listener with the given [binder], detecting the callback's layout as a side effect
     */
    private fun probeAndRegister(binder: IBinder): SotiVpnCallbackLayout {
        val layout = probeLayout(binder)
        // Under LISTENER_FIRST, the probe transaction itself already registered the listener.
        if (layout == PRIVATE_DNS_FIRST) {
            transactVoid(binder, layout.registerNetworkChangeListener)
        }
        return layout
    }

    private fun probeLayout(binder: IBinder): SotiVpnCallbackLayout {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken(DESCRIPTOR)
            binder.transact(LISTENER_FIRST.registerNetworkChangeListener, data, reply, 0)
            reply.readException()
            // readException has consumed the status header, and a void register call leaves
            // nothing after it.
            if (reply.dataAvail() > 0) PRIVATE_DNS_FIRST else LISTENER_FIRST
        } catch (e: SecurityException) {
            logger.debug("Listener-first register transaction denied, assuming private-DNS-first layout", e)
            PRIVATE_DNS_FIRST
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    /**
     * Synchronous call with only the interface token as input; a remote exception is rethrown, the
     * reply body is ignored, and both parcels are recycled even if transact throws.
     */
    private fun transactVoid(binder: IBinder, code: Int) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            binder.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    private companion object {
        const val DESCRIPTOR = "net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback"
    }
}
