/*
 * Exposes the BaseAttestationItem value only when the repository says the server supports Play
 * Integrity, and otherwise returns an absent Optional. It adds nothing to the key-value snapshot.
 * SafetyNetAttestationItem tests the same flag the opposite way.
 */
package net.quaritor.mobicontrol.snapshot

import com.google.common.base.Optional
import com.google.inject.Inject

import net.quaritor.mobicontrol.enrollment.restful.attestation.AttestationRepository
import net.quaritor.mobicontrol.util.KeyValueString

class PlayIntegrityAttestationItem @Inject constructor(private val attestationRepository: AttestationRepository) :
    BaseAttestationItem(attestationRepository) {

    override fun getName(): String = "PlayIntegrityAttestationResponse"

    override fun getValue() : Optional<SnapshotAttestationInfo> {
        if (attestationRepository.serverSupportsPlayIntegrity) {
            return super.getValue()
        }
        return Optional.absent()
    }

    override fun add(items: KeyValueString) = Unit
}
