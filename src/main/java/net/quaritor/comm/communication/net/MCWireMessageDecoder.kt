/*
 * Turns a received buffer into a typed message in two passes. A header-only read gives the type,
 * and the injected map supplies a new message for it. After the buffer is rewound, that message
 * loads itself with the given verifier. A bad header, an unknown type, a null instance or a failed
 * load each become an IOException.
 */
package net.quaritor.comm.communication.net

import java.io.IOException

import javax.inject.Inject
import javax.inject.Provider

import net.quaritor.comm.CommMsgBase
import net.quaritor.comm.CommMsgHeaderOnly
import net.quaritor.comm.SignatureVerificationException
import net.quaritor.comm.SignatureVerifier
import net.quaritor.comm.misc.SotiDataBuffer

import org.slf4j.LoggerFactory

class MCWireMessageDecoder @Inject constructor(private val commMessages: Map<Int, @JvmSuppressWildcards Provider<CommMsgBase>>) : WireMessageDecoder {

    @Throws(IOException::class, SignatureVerificationException::class)
    override fun process(data: SotiDataBuffer, signatureVerifier: SignatureVerifier): CommMsgBase = getMessageFromStream(data, signatureVerifier)

    @Throws(IOException::class, SignatureVerificationException::class)
    private fun getMessageFromStream(stream: SotiDataBuffer, signatureVerifier: SignatureVerifier): CommMsgBase {
        val commMsgHeaderOnly = CommMsgHeaderOnly()
        if (!commMsgHeaderOnly.deserialize(stream)) {
            throw IOException("[MCWireMessageDecoder][getMessageFromStream] Invalid message signature.")
        }
        val messageType = commMsgHeaderOnly.header.type
        // Types with no registered provider are rejected, with the type number in the message.
        val messageProvider = commMessages[messageType]
                ?: throw IOException(String.format("Failed to parse message: [%d]", messageType))

        val message = messageProvider.get()
        if (message == null) {
            throw IOException(String.format(
                    "[MCWireMessageDecoder][getMessageFromStream] message is null. MessageType is [%d]", messageType))
        }
        // Header parsing advanced the buffer; rewinding lets load start over from the front.
        stream.rewind()
        if (!message.load(stream, signatureVerifier)) {
            throw IOException("[MCWireMessageDecoder][getMessageFromStream] Cannot load message [$message]")
        }
        // The connection id is copied from the session id of the loaded message.
        message.connId = message.sessionId
        LOGGER.debug("<== (receive): {}", message)
        return message
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(MCWireMessageDecoder::class.java)
    }
}
