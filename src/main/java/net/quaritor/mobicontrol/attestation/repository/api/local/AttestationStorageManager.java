package net.quaritor.mobicontrol.attestation.repository.api.local;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;

/**
 * Manages storage of a response received from ATS server
 */
public interface AttestationStorageManager {

	/**
	 * Stores received attestation response
	 *
	 * @param response - received attestation response as a string
	 */
	void saveAttestationResponse(final String response);

	/**
	 * Gets received attestation response
	 *
	 * @return attestation response as a string
	 */
	String getAttestationResponse();

	/**
	 * Clears stored attestation response
	 */
	void clearResponse();

	/**
	 * Get attestation API key
	 * @return the api key
	 */
	String getApiKey();

	/**
	 * Set attestation API key
	 * @param apiKey value of api key
	 */
	void setApiKey(final String apiKey);

	/**
	 * Set nonce seed that is used to generate the nonce in ATS
	 *
	 * @param nonceSeed input to generate the nonce
	 */
	void setNonceSeed(final String nonceSeed);

	/**
	 * Get nonce seed that is used to generate the nonce in ATS
	 *
	 * @return the nonceSeed
	 */
	String getNonceSeed();

	/**
	 * Clears stored nonce
	 */
	void clearNonce();

	/**
	 * Checks whether a nonce seed is stored
	 *
	 * @return true if a nonce seed is stored
	 */
	boolean hasStoredNonce();

	/**
	 * Set if server can handle Play Integrity attestation
	 *
	 * @param capable the true/False value
	 */
	void setServerSupportsPlayIntegrity(boolean capable);

	/**
	 * Is server capable of accepting Play Integrity attestation
	 *
	 * @return true/false
	 */
	boolean isServerSupportsPlayIntegrity();


	/**
	 * Copies the values that must be kept into the connection backup storage. Restore reads back
	 * the same keys that backup writes.
	 */
	void backup(final ConnectionBackupStorage connectionBackupStorage);

	/**
	 * Applies values written by backup. In the local implementation, entries missing from the
	 * backup leave the current values unchanged.
	 */
	void restore(final ConnectionBackupStorage connectionBackupStorage);
}
