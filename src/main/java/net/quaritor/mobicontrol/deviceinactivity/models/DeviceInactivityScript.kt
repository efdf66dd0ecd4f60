/*
 * Value holder for one inactivity script entry; every field may be null.
 */
package net.quaritor.mobicontrol.deviceinactivity.models

data class DeviceInactivityScript(
    val scriptId: String?,
    val path: String?,
    val assignmentTime: String?,
    val scriptRefId: String?
)
