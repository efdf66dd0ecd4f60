/*
 * Builds new byte arrays with Guava's concat: an empty array, or an independent copy.
 */
package net.quaritor.comm.util

import com.google.common.primitives.Bytes
import kotlin.jvm.JvmStatic

object ByteUtils {
    @JvmStatic fun emptyArrayBytes(): ByteArray = Bytes.concat()
    @JvmStatic fun copy(value: ByteArray): ByteArray = Bytes.concat(value)
}
