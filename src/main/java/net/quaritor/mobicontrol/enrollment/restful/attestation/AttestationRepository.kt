package net.quaritor.mobicontrol.enrollment.restful.attestation

import net.quaritor.mobicontrol.enrollment.restful.attestation.data.AttestationResult

/**
 * The device's attestation verdict: requested from the attestation service with the server's nonce and API
 * key, and kept in storage until the snapshot reports it.
 */
interface AttestationRepository {
    fun obtainResponseFromStorage(): AttestationResult

    fun clearResponse()

    suspend fun updateResponseInStorage()

    suspend fun updateResponseInStorage(timeoutSeconds: Int)

    suspend fun requestResponse(): AttestationResult

    suspend fun requestAndStoreResponse(nonce: String, apiKey: String): AttestationResult

    fun hasStoredNonce(): Boolean

    fun clearNonce()

    var serverSupportsPlayIntegrity: Boolean
}
