package net.quaritor.comm.communication.net

import java.io.IOException

import net.quaritor.comm.misc.SotiDataBuffer

/**
 * This interface describes the basic operations needed to read
 * and write data to an underlying TCP connection, using the higher level
 * Kotlin coroutine functionality.
 */
internal interface WireProtocol {
    /**
     * Reads a whole chunk of data from the underlying connection
     * for further processing. The result will be returned as a
     * [SotiDataBuffer].
     */
    @Throws(IOException::class)
    suspend fun read(): SotiDataBuffer?

    /**
     * Writes the given [SotiDataBuffer] to the connection and
     * flushes it.
     */
    @Throws(IOException::class)
    suspend fun write(data: SotiDataBuffer)
}
