/*
 * Holds a report's identifying fields as a data class, which supplies structural equals, hashCode
 * and copy, while toString prints them as comma-separated name=value pairs.
 */
package net.quaritor.mobicontrol.reporting

data class FeatureReportData(
    val payloadTypeId: Int,
    val payloadId: String?,
    val payloadCommand: String?,
    val param: String?,
    val containerId: String?,
    val extras: String?,
) {
    override fun toString(): String {
        return "payloadCommand='$payloadCommand', " +
            "payloadTypeId=$payloadTypeId, " +
            "payloadId=$payloadId, " +
            "param='$param', " +
            "containerId='$containerId', " +
            "extras=$extras"
    }
}
