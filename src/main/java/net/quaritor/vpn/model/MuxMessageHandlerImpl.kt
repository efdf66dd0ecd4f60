/*
 * Decodes each CommMuxMsg payload as UTF-8 JSON into a VpnMsgJson and emits it, with the original
 * message and client, on a shared flow. Decoding runs on the caller's thread, while emission runs
 * in an IO coroutine, so handle does not wait for collectors. After close, handle still decodes,
 * but its emissions never run.
 */
package net.quaritor.vpn.model

import android.content.Context

import com.squareup.moshi.Moshi

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

import net.quaritor.comm.CommClient
import net.quaritor.comm.CommMuxMsg
import net.quaritor.vpn.json.msg.VpnMsgJson
import net.quaritor.vpn.util.DispatcherProvider

import org.slf4j.LoggerFactory

internal class MuxMessageHandlerImpl(
    private val context: Context,
    private val dispatchers: DispatcherProvider,
    private val moshi: Moshi
) : MuxMessageHandler {

    private val logger = LoggerFactory.getLogger(javaClass)

    /**
     * SupervisorJob keeps one failed emission from cancelling the others.
     */
    private var scope = CoroutineScope(dispatchers.io() + SupervisorJob())

    /**
     * No replay or buffer: emit suspends until every current collector takes the value, and values
     * emitted with no collectors are dropped.
     */
    private val _flow = MutableSharedFlow<VpnMsgHolder>()
    override val flow: MutableSharedFlow<VpnMsgHolder> = _flow

    init {
        logger.debug("init")
    }

    override fun handle(message: CommMuxMsg, commClient: CommClient) {
        logger.info("handle message: ${message.getType()}")
        val msgJson = String(message.payload, StandardCharsets.UTF_8)
        // A JSON null becomes IllegalArgumentException, and malformed JSON makes Moshi throw; both
        // happen before anything is launched.
        val vpnMsg: VpnMsgJson = moshi.adapter(VpnMsgJson::class.java).fromJson(msgJson) ?: throw IllegalArgumentException()
        logger.info("handle vpn sub message $vpnMsg")
        scope.launch {
            logger.info("before holder $vpnMsg")
            val holder = VpnMsgHolder(vpnMsg, message, commClient)
            logger.info("before emit $holder")
            _flow.emit(holder)
            logger.info("after emit $holder")
        }
    }

    override fun close() {
        scope.cancel()
    }

}
