/*
 * Device and version details that Gson serializes into device_info.json; only agentVersion may be
 * null.
 */
package net.quaritor.vpn.logging

data class DeviceData(
    val deviceId: String,
    val deviceName: String,
    val agentVersion: String?,
    val mcAgentVersion: String,
    val deviceModel: String,
    val osVersion: String
)
