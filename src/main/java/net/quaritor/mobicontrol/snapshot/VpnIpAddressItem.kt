/*
 * Reads the VPN IPv4 and IPv6 addresses from NetworkInfo into a SnapshotVpnInfo through getValue.
 * add writes each address under its own key, VPN_IP or VPN_IPV6, only when the address is
 * non-empty. getKeys lists those two keys, while the item name is VPN_IPV4_IPV6. The item is
 * included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot

import com.google.common.base.Optional

import javax.inject.Inject

import net.quaritor.mobicontrol.network.NetworkInfo
import net.quaritor.mobicontrol.util.KeyValueString

/**
 * This item handles Vpn IP V4 and V6 address.
 */
class VpnIpAddressItem @Inject constructor(
    val networkInfo: NetworkInfo) : SnapshotItem(), SnapshotNameValuePair<VpnIpAddressItem.SnapshotVpnInfo> {

    companion object {
        private const val VPN_INFO = "VPN_IPV4_IPV6"
    }

    override fun add(items: KeyValueString) {
        // getValue wraps a new SnapshotVpnInfo with Optional.of, so the Optional is present here.
        // Both addresses are read again from NetworkInfo on every call.
        if (value.isPresent) {
            val vpnInfo = value.get()
            if (vpnInfo?.ipV4Address != null && vpnInfo.ipV4Address.isNotEmpty()) {
                items.addString("VPN_IP", vpnInfo.ipV4Address)
            }
            if (vpnInfo?.ipV6Address != null && vpnInfo.ipV6Address.isNotEmpty()) {
                items.addString("VPN_IPV6", vpnInfo.ipV6Address)
            }
        }
    }

    override fun getValue(): Optional<SnapshotVpnInfo> {
        val ipV4Address = networkInfo.vpnIpV4Address
        val ipV6Address = networkInfo.vpnIpV6Address
        return Optional.of(SnapshotVpnInfo(ipV4Address, ipV6Address))
    }

    override fun getName(): String = VPN_INFO

    override fun getKeys(): Set<String>? = setOf("VPN_IP", "VPN_IPV6")

    override fun isNeededForPartialSnapshot(): Boolean {
        return true
    }

    /**
     * Both addresses are non-null Strings by type, and add treats an empty one as absent.
     */
    class SnapshotVpnInfo(val ipV4Address: String, val ipV6Address: String)
}
