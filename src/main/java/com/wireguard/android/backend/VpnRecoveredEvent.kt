/*
 * Singleton event that adds nothing to VpnSsidEvent beyond the fixed event name it passes up.
 */
package com.wireguard.android.backend

data object VpnRecoveredEvent : VpnSsidEvent("SotiVpnRecoveredEvent", null)
