/*
 * Pairs each feature with a fixed integer code, with UNKNOWN taking 0.
 */
package net.quaritor.mobicontrol.agent

enum class SupportedFeature(val code : Int) {
    UNKNOWN(0),
    DEVICE_ID_CHANGE_AT_ENROLLMENT_V1(1),
    SAFETY_NET_V1(2),
    PAYLOAD_TYPE_ID(3),
    COPE(4),
    PRIORITY_PROFILE_INSTALL(5)
}
