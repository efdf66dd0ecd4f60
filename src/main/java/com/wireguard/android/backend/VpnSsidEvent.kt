package com.wireguard.android.backend

import net.quaritor.mobicontrol.util.KeyValueString

/**
 * A change of the Wi-Fi network as seen by the SSID bypass rule; [prev] is the state it replaces.
 * Reported to the server as an EVENT_LOG entry through [toKeyValueString].
 */
open class VpnSsidEvent(val name: String, val prev: VpnSsidEvent?) {
    open fun toKeyValueString(): KeyValueString {
        val keyValueString = KeyValueString()
        keyValueString.addString("event", name)
        prev?.let { keyValueString.addString("previous", it.name) }
        return keyValueString
    }
}

/** The state before any network has been seen. */
class VpnSsidInitialEvent : VpnSsidEvent("VpnSsidInitialEvent", null)

/** Joined a Wi-Fi network whose SSID is on the bypass list: the tunnel goes down. */
class VpnSsidBypassEvent(val ssid: String, prev: VpnSsidEvent?) : VpnSsidEvent("VpnSsidBypassEvent", prev) {
    override fun toKeyValueString(): KeyValueString =
        super.toKeyValueString().also { it.addString("ssid", ssid) }
}

/** Left the bypassed network (ssid null when not on Wi-Fi): the tunnel may come back. */
class VpnSsidRecoveredEvent(val ssid: String?, prev: VpnSsidEvent?) : VpnSsidEvent("VpnSsidRecoveredEvent", prev) {
    override fun toKeyValueString(): KeyValueString =
        super.toKeyValueString().also { kv -> ssid?.let { kv.addString("ssid", it) } }
}
