package net.quaritor.mobicontrol.enrollment.restful.attestation.data

/**
 * An attestation outcome: what kind of data it holds and the data itself.
 */
data class AttestationResult(
    val dataType: AttestationResultType = AttestationResultType.NO_RESULT,
    val data: String = ""
)
