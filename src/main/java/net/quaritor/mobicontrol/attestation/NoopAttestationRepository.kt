/*
 * Satisfies AttestationRepository without any storage or network work: every query returns a fresh
 * default AttestationResult, and store, update and clear calls do nothing. hasStoredNonce always
 * reports true, and serverSupportsPlayIntegrity starts false.
 */
package net.quaritor.mobicontrol.attestation

import net.quaritor.mobicontrol.enrollment.restful.attestation.AttestationRepository
import net.quaritor.mobicontrol.enrollment.restful.attestation.data.AttestationResult

/**
 * [AttestationRepository] Mock, which doesn't do anything.
 */
class NoopAttestationRepository : AttestationRepository {
    override fun obtainResponseFromStorage(): AttestationResult {
        return AttestationResult()
    }

    override fun clearResponse() {

    }

    override suspend fun updateResponseInStorage() {

    }

    /**
     * The timeout is ignored; the call just delegates to the no-argument overload, which is empty.
     */
    override suspend fun updateResponseInStorage(timeoutSeconds: Int) {
        updateResponseInStorage()
    }

    override suspend fun requestResponse(): AttestationResult {
        return AttestationResult()
    }

    override suspend fun requestAndStoreResponse(nonce: String, apiKey: String): AttestationResult {
        return AttestationResult()
    }

    override fun hasStoredNonce(): Boolean {
        return true
    }

    override fun clearNonce() {

    }

    override var serverSupportsPlayIntegrity: Boolean = false
}
