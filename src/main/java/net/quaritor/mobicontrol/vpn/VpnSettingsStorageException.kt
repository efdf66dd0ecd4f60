package net.quaritor.mobicontrol.vpn

import net.quaritor.mobicontrol.MobiControlException

/**
 * A stored VPN profile could not be read.
 */
class VpnSettingsStorageException(message: String, cause: Throwable? = null) : MobiControlException(message, cause)
