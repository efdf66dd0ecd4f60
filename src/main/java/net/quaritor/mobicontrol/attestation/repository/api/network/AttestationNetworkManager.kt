package net.quaritor.mobicontrol.attestation.repository.api.network

/**
 * Defines interface for manager responsible for obtaining attestation responses over the network
 */
interface AttestationNetworkManager {
    /**
     * Obtains safetyNet response
     *
     * @param nonceSeed - RAW nonce used as the seed to obtain the actual nonce
     * @param apiKey - API key used to obtain safetynet attestation data
     * @return attestation response
     */
    suspend fun obtainSafetyNetResponse(nonceSeed: String, apiKey: String): String

    /**
     * Obtains Play Integrity response
     *
     * @param nonceSeed - RAW nonce used as the seed to obtain the actual nonce
     * @return attestation response
     */
    suspend fun obtainPlayIntegrityResponse(nonceSeed: String): String
}
