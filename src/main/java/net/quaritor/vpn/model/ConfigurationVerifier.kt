/*
 * Accepts a WireGuard Config only if its interface has a key pair, at least one address and at
 * least one peer, and every peer has allowed IPs, endpoint, private address and public key.
 */
package net.quaritor.vpn.model

import com.wireguard.config.Config

internal object ConfigurationVerifier {
    fun isConfigValid(config: Config?): Boolean {
        var valid = false
        if (config != null) {
            valid = (config.`interface`.keyPair != null
                && config.`interface`.addresses.isNotEmpty()
                && config.peers.value.isNotEmpty())
            // A null config stays false, and once any check fails, valid stays false for the
            // remaining peers.
            config.peers.value.forEach { peer ->
                if (valid) {
                    valid = (peer.allowedIps.isNotEmpty()
                        && peer.endpoint != null
                        && peer.privateAddress != null
                        && peer.publicKey != null)
                }
            }
        }
        return valid
    }
}
