/*
 * Byte-order helpers where isBigEndian is fixed to true, so isLittleEndian is false and
 * toLittleEndian always swaps the bytes.
 */
package net.quaritor.comm.util

import kotlin.jvm.JvmStatic

object Endianness {

    fun isBigEndian() = true

    fun isLittleEndian() = !isBigEndian()

    fun toLittleEndian(v: Int) = if (isLittleEndian()) v else reverseEndian(v)

    @JvmStatic
    fun reverseEndian(v: Int): Int {
        val b0 = v and BYTE_BITMASK
        val b1 = v shr BITS_IN_BYTE and BYTE_BITMASK
        val b2 = v shr BITS_IN_2BYTES and BYTE_BITMASK
        val b3 = v shr BITS_IN_3BYTES and BYTE_BITMASK
        // Each byte moves to the mirrored position, so 0x11223344 becomes 0x44332211.
        return b0 shl BITS_IN_3BYTES or (b1 shl BITS_IN_2BYTES) or (b2 shl BITS_IN_BYTE) or b3
    }

    const val BITS_IN_BYTE = 8
    const val BITS_IN_2BYTES = 2 * BITS_IN_BYTE
    const val BITS_IN_3BYTES = 3 * BITS_IN_BYTE
    const val BYTE_BITMASK = 0xFF
}
