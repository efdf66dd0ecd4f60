package net.quaritor.mobicontrol.enrollment.restful.attestation.data

/**
 * Errors of the agent's own attestation steps, reported as the data of an INTERNAL_ERROR result.
 */
enum class InternalAttestationError(@JvmField val code: Int) {
    ATTESTATION_ERROR_API_KEY_MISSING(1)
}
