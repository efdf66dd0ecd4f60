package net.quaritor.mobicontrol.enrollment.restful.attestation.data

/**
 * The kinds of attestation data: [type] names it in the JSON snapshot, [legacyDatabaseKey] in the key/value
 * snapshot.
 */
enum class AttestationResultType(private val type: String, val legacyDatabaseKey: String) {
    NO_RESULT("NoResult", "NoResult"),
    ATTESTATION_STATEMENT("AttestationStatement", "JWS"),
    INTERNAL_ERROR("InternalError", "Error");

    fun getType(): String = type
}
