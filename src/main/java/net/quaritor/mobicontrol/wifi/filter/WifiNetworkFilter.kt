/*
 * Decides whether the current Wi-Fi network may be used by testing its SSID against the stored
 * glob patterns, in the order storage returns them. The first match makes isCurrentNetworkAllowed
 * return false. An empty pattern list allows any network, and wipe clears the stored patterns.
 */
package net.quaritor.mobicontrol.wifi.filter

import com.google.inject.Inject
import net.quaritor.mobicontrol.network.NetworkFilter
import net.quaritor.mobicontrol.network.NetworkInfo
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.regex.Pattern

/**
 * Rejects the current Wi-Fi network when its SSID matches one of the blacklisted SSID patterns.
 */
class WifiNetworkFilter @Inject constructor(
    private val networkInfo: NetworkInfo,
    private val storage: WifiNetworkFilterStorage
) : NetworkFilter {

    override fun isCurrentNetworkAllowed(): Boolean {
        val ssid = networkInfo.wiFiSsid
        storage.blacklistedSsidPatterns.forEach { pattern ->
            if(ssidMatchesPattern(ssid, pattern)) {
                LOGGER.debug("Current SSID {} was matched to pattern {}; connection is not allowed", ssid, pattern)
                return false
            }
        }

        return true
    }

    override fun wipe() {
        storage.clear()
    }


    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(WifiNetworkFilter::class.java)

        /**
         * The match covers the whole SSID, because matches() anchors both ends. For example,
         * "Guest*" becomes a quoted "Guest" followed by ".*", so it matches "Guest-5G" but not
         * "MyGuest". A new Regex is compiled for each pattern on every call.
         */
        private fun ssidMatchesPattern(ssid: String, pattern: String) = ssid.matches(convertGlobToRegex(pattern).toRegex())

        // Each '*' becomes '.*'; everything else is matched literally.
        private fun convertGlobToRegex(glob: String) = glob.split("*").joinToString(".*") { Pattern.quote(it) }
    }
}
