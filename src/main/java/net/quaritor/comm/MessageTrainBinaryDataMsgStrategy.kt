/*
 * Unpacks a binary data message that carries a train of length-prefixed inner wire messages,
 * handles each file info request, and sends the batch back as one response. Each packet is decoded
 * without signature checks. Inner responses and messages that are not file info are left out of
 * the reply, while handled ones are stored again and appended to a collecting buffer. Finally, the
 * outer message's binary is replaced by that buffer and sent.
 */
package net.quaritor.comm

import com.google.inject.Inject
import net.quaritor.comm.communication.net.MCWireMessageDecoder
import net.quaritor.comm.handlers.FileInfoHandlerHelper
import net.quaritor.comm.misc.SotiDataBuffer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException

/**
 * Handler for CommBinaryDataMsgStrategy messages of Message Train message type
 */
class MessageTrainBinaryDataMsgStrategy @Inject constructor(
    private val wireMessageDecoder: MCWireMessageDecoder,
    private val fileInfoHandlerHelper: FileInfoHandlerHelper,
    commMessageSender: CommMessageSender
) : BinaryDataMsgStrategy(commMessageSender) {
    @Throws(IOException::class)
    override fun processMessage(binaryMessage: CommBinaryDataMsg) {
        LOGGER.debug("Processing outer message: {}", binaryMessage)

        val allBinariesBuffer = SotiDataBuffer()
        while (binaryMessage.binary.available() > 0) {
            val packetLength: Int = binaryMessage.binary.readFixedInt()
            // step back so the packet is read together with its length prefix
            binaryMessage.binary.position = binaryMessage.binary.position - 4
            // A length below 4 cannot hold its own prefix, and a length above the bytes left means
            // a truncated train. For example, 20 with only 12 bytes remaining throws and aborts
            // the whole message without any reply.
            if (packetLength < 4 || packetLength > binaryMessage.binary.available()) {
                throw IOException("Invalid packet length: $packetLength")
            }
            val packet = ByteArray(packetLength)
            binaryMessage.binary.read(packet)
            val innerMessage = wireMessageDecoder.process(SotiDataBuffer(true, packet, 0, packetLength), SignatureVerifier.NO_OP)

            if (innerMessage is CommFileInfoMsg) {
                LOGGER.debug("Processing inner message: {}", innerMessage)

                if (innerMessage.isResponse) {
                    LOGGER.debug("Skipping response message")
                    continue
                }

                fileInfoHandlerHelper.handle(innerMessage)

                // Notify messages keep their flag and are echoed unchanged; every other handled
                // message is turned into a response before being stored.
                if (!innerMessage.isNotify) {
                    innerMessage.setResponse()
                }

                val processedInnerMessageBuffer = SotiDataBuffer()
                innerMessage.store(processedInnerMessageBuffer)

                allBinariesBuffer.append(processedInnerMessageBuffer)
            } else {
                LOGGER.error("Skipping unexpected inner message: {}", innerMessage)
            }
        }

        binaryMessage.clearBinaryContext()
        binaryMessage.binary.append(allBinariesBuffer)
        binaryMessage.setResponse()

        sendMessage(binaryMessage)

        LOGGER.debug("Sent response message: {}", binaryMessage)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(MessageTrainBinaryDataMsgStrategy::class.java)
    }
}
