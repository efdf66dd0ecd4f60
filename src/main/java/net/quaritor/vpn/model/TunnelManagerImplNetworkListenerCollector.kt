package net.quaritor.vpn.model

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock
import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback

/**
 * Collector that forwards each SDK callback emission to the reconcile path.
 *
 * The collector does **not** check for registered callbacks; every emission
 * triggers a reconcile under the network listener lock.
 *
 * @param T the element type emitted by the upstream flow (unused — we ignore
 *          the value and just trigger reconcile)
 */
class TunnelManagerImplNetworkListenerCollector<T>(
    private val manager: TunnelManagerImpl
) : FlowCollector<ISotiVpnServiceCallback?> {

    /**
     * The emitted callback value is ignored. Only the emission itself matters, and each one runs a
     * single reconcile.
     */
    override suspend fun emit(value: ISotiVpnServiceCallback?) {
        // Holding the mutex serializes reconciles, so back-to-back emissions never interleave.
        manager.networkListenerMutex.withLock {
            manager.reconcileNetworkListener()
        }
    }
}
