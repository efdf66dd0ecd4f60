/*
 * A closeable CommMuxMsg handler that also exposes handled messages as a VpnMsgHolder flow.
 */
package net.quaritor.vpn.model

import java.io.Closeable

import kotlinx.coroutines.flow.Flow

import net.quaritor.comm.CommMuxMsg
import net.quaritor.comm.MessageHandler

internal interface MuxMessageHandler : MessageHandler<CommMuxMsg>, Closeable {

    val flow: Flow<VpnMsgHolder>

}
