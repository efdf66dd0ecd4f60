/*
 * Builds an immutable report from a payload type, its identifying data and a configuration status.
 * Callers use either the nested Builder directly or createReport, which works from a key-value
 * source. createReport first takes the type id and payload id from a PayloadIdSource. It then lets
 * withExtras overwrite any field whose key appears in the parameters, and build packs the fields
 * into a FeatureReportData. A Builder can also be seeded from an existing report, so that a copy
 * can be changed field by field.
 */
package net.quaritor.mobicontrol.reporting

import net.quaritor.mobicontrol.processor.PayloadIdSource
import net.quaritor.mobicontrol.util.KeyValueString

class FeatureReport private constructor(
    val payloadType: PayloadType,
    val data: FeatureReportData,
    val status: FeatureConfigurationStatus
) {
    /**
     * These mirror the fields of data and are read once at construction, so callers can reach them
     * without going through data.
     */
    val payloadTypeId = data.payloadTypeId
    val payloadId = data.payloadId
    val param = data.param
    val payloadCommand = data.payloadCommand
    val containerId = data.containerId
    val extras = data.extras

    override fun toString(): String {
        return "FeatureReport{" +
            "payloadTypeName='" + payloadType + '\'' +
            ", " + data +
            ", status='" + status + '\'' +
            '}'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as FeatureReport
        // Enum constants are singletons, so identity comparison of payloadType and status gives
        // the same result as equals, while data uses the data class's structural equality.
        if (payloadType !== other.payloadType) return false
        if (data != other.data) return false
        if (status !== other.status) return false
        return true
    }

    /**
     * Hashes the same three fields that equals compares, using ordinals for the enums, so reports
     * that are equal get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = payloadType.ordinal
        result = 31 * result + data.hashCode()
        result = 31 * result + status.ordinal
        return result
    }

    /**
     * Each setter mutates this instance and returns it for chaining, and later calls overwrite
     * earlier ones, so the order of withPayloadIdSource and withExtras decides which value wins.
     */
    class Builder {

        private val payloadType: PayloadType
        /**
         * -1 marks an unset type id, the same value as UNDEFINED_PAYLOAD_TYPE_ID.
         */
        private var payloadTypeId: Int = -1
        private var payloadId: String? = null
        private var status: FeatureConfigurationStatus = FeatureConfigurationStatus.UNDEFINED

        private var param: String? = null
        private var containerId: String? = null
        private var payloadCommand: String? = null
        private var extras: String? = null

        constructor(payloadType: PayloadType) {
            this.payloadType = payloadType
        }

        /**
         * Copies every field, including extras, so calling build on an unchanged copy gives a
         * report equal to the original.
         */
        constructor(featureReport: FeatureReport) : this(featureReport.payloadType) {
            payloadTypeId = featureReport.payloadTypeId
            payloadId = featureReport.payloadId
            status = featureReport.status
            param = featureReport.param
            containerId = featureReport.containerId
            payloadCommand = featureReport.payloadCommand
            extras = featureReport.extras
        }

        fun withPayloadIdSource(payloadIdSource: PayloadIdSource): Builder {
            payloadTypeId = payloadIdSource.payloadTypeId
            payloadId = payloadIdSource.payloadId
            return this
        }

        fun withStatus(status: FeatureConfigurationStatus): Builder {
            this.status = status
            return this
        }

        fun withParam(param: String?): Builder {
            this.param = param
            return this
        }

        fun withContainerId(containerId: String?): Builder {
            this.containerId = containerId
            return this
        }

        fun withPayloadCommand(payloadCommand: String?): Builder {
            this.payloadCommand = payloadCommand
            return this
        }

        /**
         * A null source leaves the builder unchanged. Each recognised key overwrites its field
         * only when present, so absent keys keep earlier values.
         */
        fun withExtras(keyValueSource: KeyValueString?): Builder {
            if (keyValueSource != null) {
                var key = "ContainerId"
                if (keyValueSource.containsKey(key)) {
                    containerId = keyValueSource.getString(key)
                }

                key = "Param"
                if (keyValueSource.containsKey(key)) {
                    param = keyValueSource.getString(key)
                }

                key = "PayloadCmd"
                if (keyValueSource.containsKey(key)) {
                    payloadCommand = keyValueSource.getString(key)
                }

                key = "PayloadTypeId"
                if (keyValueSource.containsKey(key)) {
                    // A present key for which getInt yields null resets the type id to -1 rather
                    // than keeping the earlier value.
                    payloadTypeId = keyValueSource.getInt(key) ?: -1
                }

                key = "PayloadId"
                if (keyValueSource.containsKey(key)) {
                    payloadId = keyValueSource.getString(key)
                }

                key = "Error"
                if (keyValueSource.containsKey(key)) {
                    // The Error value becomes the status through fromCode, and getInt is given -1
                    // as its fallback.
                    status = FeatureConfigurationStatus.fromCode(keyValueSource.getInt(key, -1))
                }

                // Keys already mapped to report fields are not repeated in the extras
                val reservedKeys = setOf("PayloadId", "PayloadTypeId", "PayloadCmd", "Param", "ContainerId", "Error")

                // Replaces any earlier extras with all remaining entries as key=value, sorted by
                // key ignoring case and joined with ';'. For example, b=2, A=1 and Param=x give
                // "A=1;b=2". If nothing remains, the result is an empty string, not null.
                extras = keyValueSource.hashtable.entries
                    .filter { it.key !in reservedKeys }
                    .sortedBy { it.key.lowercase() }
                    .joinToString(";") { "${it.key}=${it.value}" }
            }
            return this
        }

        /**
         * Can be called repeatedly, and each call creates a fresh data object from the current
         * fields.
         */
        fun build(): FeatureReport {
            val data = FeatureReportData(payloadTypeId, payloadId, payloadCommand, param, containerId, extras)
            return FeatureReport(payloadType, data, status)
        }
    }

    companion object {

        const val UNDEFINED_PAYLOAD_TYPE_ID: Int = -1

        @JvmStatic
        fun builder(payloadType: PayloadType) = Builder(payloadType)

        @JvmStatic
        fun builder(featureReport: FeatureReport) = Builder(featureReport)

        /**
         * Both inputs are optional. With neither given, the report has type id -1, null strings
         * and UNDEFINED status.
         */
        @JvmStatic
        fun createReport(payloadType: PayloadType, reportParams: KeyValueString?, payloadIdSource: PayloadIdSource? = null): FeatureReport {

            var builder = builder(payloadType)

            if (payloadIdSource != null) {
                builder = builder.withPayloadIdSource(payloadIdSource)
            }

            if (reportParams != null) {
                builder = builder.withExtras(reportParams)
            }

            return builder.build()
        }
    }
}
