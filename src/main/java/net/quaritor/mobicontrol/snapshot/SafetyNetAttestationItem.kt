/*
 * Counterpart of PlayIntegrityAttestationItem. When the server lacks Play Integrity support, it
 * supplies the base attestation value and writes the stored response as a string. When support
 * exists, it yields an absent value and writes nothing.
 */
package net.quaritor.mobicontrol.snapshot

import com.google.common.base.Optional
import com.google.inject.Inject

import net.quaritor.mobicontrol.enrollment.restful.attestation.AttestationRepository
import net.quaritor.mobicontrol.enrollment.restful.attestation.data.AttestationResult
import net.quaritor.mobicontrol.enrollment.restful.attestation.data.AttestationResultType
import net.quaritor.mobicontrol.util.KeyValueString
import net.quaritor.mobicontrol.util.StringUtils

class SafetyNetAttestationItem @Inject constructor(private val attestationRepository: AttestationRepository) :
    BaseAttestationItem(attestationRepository) {

    companion object {
        private const val DEFAULT_VALUE = "EmptyResponse"
        private const val DS_KEY_VALUE_SEPARATOR = ":"

        /**
         * Produces "<legacyDatabaseKey>:<data>" using the result's own type. With empty data it
         * falls back to INTERNAL_ERROR's key followed by ":EmptyResponse", so an empty response
         * still gives a non-empty entry.
         */
        private fun getAttestationResponseData(value: AttestationResult) : String {
            return if (!StringUtils.isEmpty(value.data)) {
                "${value.dataType.legacyDatabaseKey}$DS_KEY_VALUE_SEPARATOR${value.data}"
            } else "${AttestationResultType.INTERNAL_ERROR.legacyDatabaseKey}$DS_KEY_VALUE_SEPARATOR$DEFAULT_VALUE"
        }
    }

    override fun getName(): String = "SafetyNetAttestationResponse"

    override fun getValue() : Optional<SnapshotAttestationInfo> {
        if (attestationRepository.serverSupportsPlayIntegrity) {
            return Optional.absent()
        }
        return super.getValue()
    }

    /**
     * Checks the support flag itself instead of going through getValue, so the written string
     * follows the same condition without using the base attestation value.
     */
    override fun add(items: KeyValueString) {
        if (!attestationRepository.serverSupportsPlayIntegrity) {
            items.addString(name, getAttestationResponseData(attestationRepository.obtainResponseFromStorage()))
        }
    }
}
