// Stand-in for the WireGuard library's com.wireguard.config.Attribute (not served here).
package com.wireguard.config

import java.util.Optional

/** One "Key = Value" line of a wg-quick file. */
class Attribute private constructor(val key: String, val value: String) {
    companion object {
        private val LINE = Regex("""^\s*([a-zA-Z]\w*)\s*=\s*(.*?)\s*$""")
        private val LIST_SEPARATOR = Regex("""\s*,\s*""")

        @JvmStatic
        fun join(values: Iterable<*>): String = values.joinToString(", ")

        @JvmStatic
        fun parse(line: CharSequence): Optional<Attribute> {
            val m = LINE.find(line) ?: return Optional.empty()
            return Optional.of(Attribute(m.groupValues[1], m.groupValues[2]))
        }

        @JvmStatic
        fun split(value: CharSequence): Array<String> =
            value.trim().split(LIST_SEPARATOR).filter { it.isNotEmpty() }.toTypedArray()
    }
}
