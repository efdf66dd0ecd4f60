// Stand-in for the WireGuard library's com.wireguard.crypto (not served here): only the members the app calls.
package com.wireguard.crypto

import java.util.Base64

/** A 32-byte WireGuard key, read from and written as base64. */
class Key private constructor(private val key: ByteArray) {

    fun toBase64(): String = Base64.getEncoder().encodeToString(key)

    fun toHex(): String = key.joinToString("") { "%02x".format(it) }

    /** The first characters of the base64 form, enough to tell keys apart in logs. */
    fun toLoggableBase64(): String = toBase64().take(8) + "…"

    override fun equals(other: Any?): Boolean = other is Key && key.contentEquals(other.key)

    override fun hashCode(): Int = key.contentHashCode()

    override fun toString(): String = toLoggableBase64()

    companion object {
        const val KEY_LENGTH = 32

        @JvmStatic
        @Throws(KeyFormatException::class)
        fun fromBase64(str: String?): Key {
            if (str == null) throw KeyFormatException("missing key")
            val bytes = try {
                Base64.getDecoder().decode(str.trim())
            } catch (e: IllegalArgumentException) {
                throw KeyFormatException("not base64: ${e.message}")
            }
            if (bytes.size != KEY_LENGTH) throw KeyFormatException("key length ${bytes.size}, expected $KEY_LENGTH")
            return Key(bytes)
        }
    }
}

/** The interface's key pair; only the private key is carried (no tunnel is derived from it here). */
class KeyPair(val privateKey: Key) {
    override fun equals(other: Any?): Boolean = other is KeyPair && privateKey == other.privateKey
    override fun hashCode(): Int = privateKey.hashCode()
}

class KeyFormatException(message: String) : Exception(message)
