/*
 * Frames messages on a TCP socket as a four-byte big-endian length followed by the body, where the
 * length counts the four header bytes too. read first fills the shared header array through
 * readPacketSize, checks the value, then reads the rest into a buffer that begins with that
 * header. Reads and writes run blocking stream calls inside cancellable coroutines, and cancelling
 * either one closes the socket.
 */
package net.quaritor.comm.communication.net

import com.google.common.annotations.VisibleForTesting

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.IntBuffer

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import net.quaritor.comm.CommMsgBase
import net.quaritor.comm.misc.SotiDataBuffer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * pulseMessageTimeout is passed to withTimeout as milliseconds and bounds each write.
 */
internal class MobiControlWireProtocol(
    private val socket: Socket,
    private val pulseMessageTimeout: Int
) : WireProtocol {
    /**
     * Shared by every call to read, so each new header overwrites the previous one.
     */
    @VisibleForTesting
    internal val sizeHolder = ByteArray(INT_SIZE)
    private val inputStream: InputStream = socket.getInputStream()
    private val outputStream: OutputStream = socket.getOutputStream()

    /**
     * Big-endian int view over sizeHolder, so the header can be decoded without copying it.
     */
    @VisibleForTesting
    internal val intBuffer: IntBuffer = ByteBuffer.wrap(sizeHolder).asIntBuffer()

    @Throws(IOException::class)
    override suspend fun read(): SotiDataBuffer? {
        var result: SotiDataBuffer? = null
        val packetSize = readPacketSize()

        if (packetSize >= 0) {
            // A header value of 10 gives a 14-byte buffer: the header sits at 0..3, six body bytes
            // are read into 4..9, and length is set to 10.
            result = SotiDataBuffer(sizeHolder.size + packetSize)
                .apply {
                    write(sizeHolder)
                    ensureCapacity(packetSize)

                    val array = buffer
                    readBytes(array, INT_SIZE, packetSize - INT_SIZE)

                    length = packetSize
                    rewind()
                }
        }

        return result
    }

    /**
     * Fills exactly length bytes starting at offset, looping because one stream read may return
     * fewer bytes. The block runs on the caller's thread and blocks it.
     */
    @VisibleForTesting
    internal suspend fun readBytes(dataBuffer: ByteArray, offset: Int, length: Int) {
        return suspendCancellableCoroutine { continuation ->
            var off = offset
            var len = length
            // Closing the socket unblocks a pending stream read, which then throws and ends the
            // loop.
            continuation.invokeOnCancellation {
                try {
                    LOGGER.debug("Closing client socket due to Coroutine cancellation")
                    socket.close()
                } catch (e: IOException) {
                    LOGGER.error("Couldn't close socket during Coroutine cancellation", e)
                }
            }

            try {
                var bytesRead = 0

                while (continuation.isActive && bytesRead < length) {
                    val readChunk = inputStream.read(dataBuffer, off, len)
                    when (readChunk) {
                        // The peer closed the stream before the requested bytes arrived.
                        END_OF_STREAM -> {
                            continuation.resumeWithException(IOException("Received end of stream signal"))
                            return@suspendCancellableCoroutine
                        }
                        else -> {
                            bytesRead += readChunk
                            off += readChunk
                            len -= readChunk
                        }
                    }
                }
            } catch (throwable: Throwable) {
                LOGGER.error("Failed to read from socket", throwable)
                continuation.resumeWithException(throwable)
                return@suspendCancellableCoroutine
            }

            // If the coroutine was already cancelled, this resume is ignored.
            continuation.resume(Unit)
        }
    }

    @VisibleForTesting
    @Throws(IOException::class)
    internal suspend fun readPacketSize(): Int {
        readBytes(sizeHolder, 0, sizeHolder.size)

        (intBuffer as Buffer).rewind()
        // get advances the position, so without the rewind above, a second header read would
        // underflow.
        val packetSize = intBuffer.get()
        // Values below 6, or at or above the maximum message size, are rejected; 6 itself is
        // accepted.
        if (packetSize < MINIMUM_PACKET_LENGTH || packetSize >= CommMsgBase.COMM_MAX_MSG_SIZE) {
            throw IOException("[MobiControlWireProtocol][read] Invalid packet size: $packetSize")
        }

        return packetSize
    }

    @Throws(IOException::class)
    override suspend fun write(data: SotiDataBuffer) {
        // When the timeout expires, withTimeout throws, and the cancellation handler closes the
        // socket.
        withTimeout(pulseMessageTimeout.toLong()) {
            suspendCancellableCoroutine<Unit> { continuation ->
                continuation.invokeOnCancellation {
                    LOGGER.debug("Closing client socket due to Coroutine cancellation")
                    try {
                        socket.close()
                    } catch (e: IOException) {
                        LOGGER.error("Couldn't close socket during Coroutine cancellation")
                    }
                }

                try {
                    outputStream.write(data.buffer, 0, data.length)
                    outputStream.flush()
                } catch (throwable: Throwable) {
                    LOGGER.error("Failed to write to socket", throwable)
                    continuation.resumeWithException(throwable)
                    return@suspendCancellableCoroutine
                }

                continuation.resume(Unit)
            }
        }
    }

    companion object {
        private const val MINIMUM_PACKET_LENGTH = 6
        private const val INT_SIZE = Int.SIZE_BYTES
        private const val END_OF_STREAM = -1

        private val LOGGER: Logger = LoggerFactory.getLogger(MobiControlWireProtocol::class.java)
    }
}
