@file:JvmName("LaunchServiceKt")

package net.quaritor.vpn

import kotlinx.coroutines.flow.MutableStateFlow

import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback

internal const val SOTI_VPN_ACTION_BIND = "net.quaritor.vpn.action.BIND"
/**
 * Process-wide current callback; null when none is registered or its process died.
 */
internal val sotiVpnCallbackFlow = MutableStateFlow<ISotiVpnServiceCallback?>(null)
