/*
 * Data event holding one SSID; its key-value form is the form VpnSsidEvent builds plus an "ssid"
 * entry.
 */
package com.wireguard.android.backend

import net.quaritor.mobicontrol.util.KeyValueString

data class VpnBypassEvent(val ssid: String) : VpnSsidEvent("SotiVpnBypassEvent", null) {
    override fun toKeyValueString(): KeyValueString {
        val keyValueString = super.toKeyValueString()
        keyValueString.addString("ssid", ssid)
        return keyValueString
    }
}
