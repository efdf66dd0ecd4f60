package net.quaritor.comm

import net.quaritor.comm.misc.SotiDataBuffer

/**
 * Interface describing class that can process raw data buffers.
 */
interface RawBufferHandler {
    /**
     * Handle given data buffer.
     *
     * @param buffer data to handle.
     */
    fun handle(buffer: SotiDataBuffer)

    /**
     * Checks if given [buffer] contains data that must be handled as raw data buffer.
     * Raw data buffers are handled in a special case: they do not conform to standard protocol message format.
     * By default no buffer is treated as raw.
     *
     * @param buffer to check if contains raw data.
     *
     * @return true if buffer contains raw data, false otherwise.
     */
    fun shouldHandleAsRawBuffer(buffer: SotiDataBuffer): Boolean = false
}
