// Stand-in for the WireGuard library's config exceptions (not served here): only the members the app calls.
package com.wireguard.config

import com.wireguard.crypto.KeyFormatException

/**
 * The WireGuard library's ParseException also takes the class being parsed; this stub keeps only
 * the text and the message.
 */
class ParseException(val text: CharSequence, message: String?) : Exception(message)

class BadConfigException private constructor(
    val section: Section,
    val location: Location,
    val reason: Reason,
    val text: CharSequence?,
    cause: Throwable?
) : Exception("$section/$location: $reason${text?.let { " ($it)" } ?: ""}", cause) {

    constructor(section: Section, location: Location, reason: Reason, text: CharSequence?) :
        this(section, location, reason, text, null)

    constructor(section: Section, location: Location, text: CharSequence?, cause: NumberFormatException) :
        this(section, location, Reason.INVALID_NUMBER, text, cause)

    constructor(section: Section, location: Location, cause: ParseException) :
        this(section, location, Reason.INVALID_VALUE, cause.text, cause)

    constructor(section: Section, location: Location, cause: KeyFormatException) :
        this(section, location, Reason.INVALID_KEY, null, cause)

    enum class Section { CONFIG, INTERFACE, PEER }

    enum class Location {
        TOP_LEVEL, ADDRESS, ALLOWED_IPS, DNS, ENDPOINT, IDENTIFIER, PERSISTENT_KEEPALIVE,
        PRE_SHARED_KEY, PRIVATE_KEY, PUBLIC_KEY
    }

    enum class Reason { INVALID_KEY, INVALID_NUMBER, INVALID_VALUE, MISSING_ATTRIBUTE, SYNTAX_ERROR, UNKNOWN_ATTRIBUTE, UNKNOWN_SECTION }
}
