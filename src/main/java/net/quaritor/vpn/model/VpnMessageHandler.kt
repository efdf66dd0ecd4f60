/*
 * Declares an interface with no members, so implementers need provide nothing.
 */
package net.quaritor.vpn.model

interface VpnMessageHandler {
}
