package net.quaritor.mobicontrol.cert

import java.util.Date

/**
 * Data class holding the serial number and expiry date of a Certificate.
 */
data class Certificate(
    val serialNumber: String = "",

    val expiryDate: Date? = null
)
