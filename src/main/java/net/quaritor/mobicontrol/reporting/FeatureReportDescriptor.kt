/*
 * Pairs report data with an id and two mutable statuses. Equality and hashing use only the id and
 * the data, so changing either status never changes equals or hashCode.
 */
package net.quaritor.mobicontrol.reporting

open class FeatureReportDescriptor(
    val id: String,
    val data: FeatureReportData,
    var featureStatus: FeatureConfigurationStatus,
    var reportStatus: FeatureReportStatus
) {

    val payloadType: Int = data.payloadTypeId
    val payloadId: String? = data.payloadId
    val payloadCommand: String? = data.payloadCommand
    val param: String? = data.param
    /**
     * A null container id is exposed as an empty string, while data still holds the null.
     */
    val containerId: String = data.containerId ?: ""
    val extras: String? = data.extras

    /**
     * Takes a copy of the data and the current status values, so later status changes on either
     * descriptor do not affect the other.
     */
    constructor(descriptor: FeatureReportDescriptor) :
        this(descriptor.id, descriptor.data.copy(), descriptor.featureStatus, descriptor.reportStatus)

    override fun hashCode() = id.hashCode() * 31 + data.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FeatureReportDescriptor
        if (id != other.id) return false
        return (data == other.data)
    }

    override fun toString(): String {
        return "FeatureReportDescriptor{" +
            ", id='" + id + '\'' +
            ", " + data +
            ", featureStatus=" + featureStatus +
            ", reportStatus=" + reportStatus +
            '}'
    }

}
