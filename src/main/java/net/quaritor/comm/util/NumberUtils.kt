/*
 * Parses optionally quoted decimal text into an Int, and splits or joins a Long as two 32-bit
 * halves.
 */
package net.quaritor.comm.util

import kotlin.jvm.JvmStatic

object NumberUtils {

    fun parseInteger(string: String?, radix: Int): Int? {
        return if (string == null) {
            null
        } else try {
            string.toInt(radix)
        } catch (e: NumberFormatException) {
            null
        }

    }

    // removing the surrounding quotes of string values
    fun removeQuotes(str: String?): String? {
        var result: String? = str
        if (result != null && result.isNotEmpty() && result[0] == '"') {
            // The search starts at index 1 to skip the opening quote, so "12"x gives 12. With no
            // closing quote, i is -1 and the rest is kept, so "12 gives 12.
            val i = result.indexOf('"', 1)
            result = result.substring(1, if (i <= 0) result.length else i)
        }
        return result
    }

    private const val DEFAULT_RADIX = 10
    const val BITS_PER_INT = 32
    const val INT_MASK = 0xFFFF_FFFFL

    @JvmStatic fun convertToLong(valueHigh: Int, valueLow: Int): Long {
        // toUnsignedLong stops a negative low half from sign-extending over the high half, so high
        // 1 and low -1 give 0x1_FFFF_FFFF.
        return java.lang.Integer.toUnsignedLong(valueHigh) shl BITS_PER_INT or java.lang.Integer.toUnsignedLong(valueLow)
    }

    @JvmStatic fun getHighIntegerFromLong(value: Long): Int {
        return (value shr BITS_PER_INT and INT_MASK).toInt()
    }

    @JvmStatic fun getLowIntegerFromLong(value: Long): Int {
        return (value and INT_MASK).toInt()
    }

    @JvmStatic
    fun convertToInt(str: String?): Int = NumberUtils.parseInteger(NumberUtils.removeQuotes(str), DEFAULT_RADIX) ?: 0
}
