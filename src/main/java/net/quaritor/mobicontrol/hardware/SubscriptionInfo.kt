/*
 * Holds one subscription's identifiers, carrier details, signal strength and eSIM flag; id,
 * slotIndex and simSerialNumber can be reassigned.
 */
package net.quaritor.mobicontrol.hardware

data class SubscriptionInfo(
        var id: String?,
        var slotIndex: Int,
        var simSerialNumber: String,
        val subscriberId: String?,
        val mcc: String?,
        val mnc: String?,
        val carrier: String?,
        val phoneNumber: String?,
        val signalStrength: Int,
        val isEsim: Boolean
)
