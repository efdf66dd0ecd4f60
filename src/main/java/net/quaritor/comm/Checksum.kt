/*
 * Computes a 16-bit additive checksum by summing unsigned byte values in a range modulo 65536 and
 * returning the result as a Short.
 */
package net.quaritor.comm

object Checksum {
    private const val BYTE_MASK = 0xFF
    private const val WORD_MASK = 0xFFFF

    @JvmStatic
    fun calcChecksum(buf: ByteArray, poffset: Int, psize: Int): Short {
        var offset = poffset
        // An out-of-range offset falls back to 0 instead of throwing. An empty array therefore
        // sums nothing and returns 0.
        if (offset < 0 || offset >= buf.size) {
            offset = 0
        }
        var size = psize
        // A size that is zero, negative or too large means "to the end". For example, with 10
        // bytes, offset 4 and size 20, the size becomes 6.
        if (size <= 0 || size > buf.size - offset) {
            size = buf.size - offset
        }
        var sum = 0
        for (i in offset until offset + size) {
            // The mask reads signed bytes as 0..255.
            val c = BYTE_MASK and buf[i].toInt()
            sum = (sum + c) and WORD_MASK
        }
        return sum.toShort()
    }
}
