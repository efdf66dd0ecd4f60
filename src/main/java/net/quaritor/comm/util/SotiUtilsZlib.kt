/*
 * Compresses a byte range and inflates a whole stream with java.util.zip, using either the zlib
 * format or, in the noWrap overloads, raw deflate data with no header or checksum. Compression
 * writes the range in one call into an in-memory array. Decompression reads the stream to its end
 * in 16 KB chunks. Data must be inflated with the same noWrap setting it was deflated with. On an
 * IOException, compression logs it and returns the bytes produced so far, and decompression logs
 * it and returns null.
 */
package net.quaritor.comm.util

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import kotlin.jvm.JvmStatic
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object SotiUtilsZlib {

    @JvmStatic
    fun compressData(uncompressedData: ByteArray, dataOffset: Int, dataLen: Int): ByteArray {
        val byteArrOutStream = ByteArrayOutputStream()
        val compresStream = DeflaterOutputStream(byteArrOutStream)
        try {
            compresStream.write(uncompressedData, dataOffset, dataLen)
            // close finishes the deflate stream and writes its trailer; calling toByteArray before
            // close would miss the final bytes.
            compresStream.close()
        } catch (e: IOException) {
            LOGGER.error("compressData failed", e)
        }
        return byteArrOutStream.toByteArray()
    }

    @JvmStatic
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    fun uncompressData(byteArrInStream: InputStream?): ByteArray? {
        try {
            InflaterInputStream(byteArrInStream).use { byteArrDecompressStream -> ByteArrayOutputStream().use { byteArrOutStream ->
                val BUFFER = ByteArray(BUFFER_SIZE)
                var count = byteArrDecompressStream.read(BUFFER, 0, BUFFER_SIZE)
                // read returns -1 at the end of the stream, which ends the loop. A ZipException
                // from corrupt data is an IOException, so the method returns null.
                while (count > 0) {
                    byteArrOutStream.write(BUFFER, 0, count)
                    count = byteArrDecompressStream.read(BUFFER, 0, BUFFER_SIZE)
                }
                return byteArrOutStream.toByteArray()
            }
            }
        } catch (e: IOException) {
            LOGGER.error("data decompression failed", e)
            return null
        }
    }

    private const val BUFFER_SIZE = 16384
    private val LOGGER: Logger = LoggerFactory.getLogger(SotiUtilsZlib::class.java)

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    @JvmStatic
    fun compressData(uncompressedData: ByteArray, dataOffset: Int, dataLen: Int,
                     noWrap: Boolean): ByteArray {
        // The Deflater is built here so that noWrap can be set. A stream given its own Deflater
        // does not end that Deflater on close.
        val zipper = Deflater(Deflater.DEFAULT_COMPRESSION, noWrap)
        try {
            val byteArrOutStream = ByteArrayOutputStream()
            DeflaterOutputStream(byteArrOutStream, zipper).use { compresStream ->
                try {
                    compresStream.write(uncompressedData, dataOffset, dataLen)
                } catch (e: IOException) {
                    LOGGER.error("compressData failed", e)
                }

            }
            // use has already closed and finished the stream at this point, so the array holds the
            // complete output.
            return byteArrOutStream.toByteArray()
        } finally {
            // Frees the Deflater's native memory whether compression succeeded or not.
            zipper.end()
        }
    }

    @JvmStatic
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    fun uncompressData(byteArrInStream: InputStream?, noWrap: Boolean): ByteArray? {
        val unzipper = Inflater(noWrap)
        try {
            InflaterInputStream(byteArrInStream, unzipper).use { byteArrDecompressStream -> ByteArrayOutputStream().use { byteArrOutStream ->
                val BUFFER = ByteArray(BUFFER_SIZE)
                var count = byteArrDecompressStream.read(BUFFER, 0, BUFFER_SIZE)
                while (count > 0) {
                    byteArrOutStream.write(BUFFER, 0, count)
                    count = byteArrDecompressStream.read(BUFFER, 0, BUFFER_SIZE)
                }
                return byteArrOutStream.toByteArray()
            }
            }
        } catch (e: IOException) {
            LOGGER.error("data decompression failed", e)
            return null
        } finally {
            // Ends the Inflater here because InflaterInputStream does not end an Inflater that was
            // passed in to it.
            unzipper.end()
        }
    }
}
