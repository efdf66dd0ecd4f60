/*
 * Stateless message instance fixed to VpnMsgType.UNKNOWN; it adds no fields to the base message.
 */
package net.quaritor.vpn.json.msg

data object UnknownMsgJson : VpnMsgJson(VpnMsgType.UNKNOWN)
