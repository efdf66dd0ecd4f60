/*
 * Immutable value that groups a VpnMsgJson, a CommMuxMsg and a CommClient, with generated equals
 * and copy.
 */
package net.quaritor.vpn.model

import net.quaritor.comm.CommClient
import net.quaritor.comm.CommMuxMsg
import net.quaritor.vpn.json.msg.VpnMsgJson

data class VpnMsgHolder(val msgVpn: VpnMsgJson, val message: CommMuxMsg, val commClient: CommClient)
