/*
 * Persists attestation state under one "Attestation" settings section: the latest response, an API
 * key, a nonce seed and a flag for server Play Integrity support. It also copies the key and the
 * seed into and out of connection backup storage. Absent strings read as empty, except the nonce
 * seed, which falls back to a value derived from the Android device ID. hasStoredNonce tells a
 * stored seed apart from that fallback.
 */
package net.quaritor.mobicontrol.attestation.repository.api.local;

import com.google.inject.Inject;

import java.nio.charset.StandardCharsets;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

import org.apache.commons.net.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttestationLocalStorageManager implements AttestationStorageManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(AttestationLocalStorageManager.class);

	private static final String ATTESTATION_SECTION = "Attestation";
	private static final String FALLBACK_NONCE_PREFIX = "FallbackNonceValue";
	private static final StorageKey RESPONSE = StorageKey.forSectionAndKey(ATTESTATION_SECTION, "Response");
	private static final StorageKey API_KEY = StorageKey.forSectionAndKey(ATTESTATION_SECTION, "ApiKey");

	static final StorageKey NONCE_SEED = StorageKey.forSectionAndKey(ATTESTATION_SECTION, "NonceSeed");
	public static final StorageKey SERVER_SUPPORTS_PLAY_INTEGRITY = StorageKey.forSectionAndKey(ATTESTATION_SECTION, "ServerSupportsPlayIntegrity");

	private final SettingsStorage storage;
	private final HardwareInfo hardwareInfo;

	@Inject
	public AttestationLocalStorageManager(final SettingsStorage storage,
										  final HardwareInfo hardwareInfo) {
		this.storage = storage;
		this.hardwareInfo = hardwareInfo;
	}

	@Override
	public void saveAttestationResponse(final String response) {
		storage.setValue(RESPONSE, StorageValue.fromString(response));
	}

	@Override
	public String getAttestationResponse() {
		// An absent response reads as an empty string.
		return storage.getValue(RESPONSE).getString().or("");
	}

	@Override
	public void clearResponse() {
		// The delete and its log happen only when a non-blank response is stored, so a
		// whitespace-only stored value is left in place.
		if (StringUtils.isNotBlank(getAttestationResponse())) {
			LOGGER.debug("Clearing safety net response");

			storage.deleteKey(RESPONSE);
		}
	}

	@Override
	public String getApiKey() {
		return storage.getValue(API_KEY).getString().or("");
	}

	@Override
	public void setApiKey(final String apiKey) {
		storage.setValue(API_KEY, StorageValue.fromString(apiKey));
	}

	@Override
	public void setNonceSeed(final String nonceSeed) {
		storage.setValue(NONCE_SEED, StorageValue.fromString(nonceSeed));
	}

	@Override
	public String getNonceSeed() {
		// Java evaluates the argument to or() eagerly, so the fallback is computed on every call,
		// even when a seed is stored. The fallback is returned but never written to storage.
		return storage.getValue(NONCE_SEED).getString().or(generateFallbackNonce());
	}

	@Override
	public void clearNonce() {
		storage.deleteKey(NONCE_SEED);
	}

	@Override
	public boolean hasStoredNonce() {
		// True only for a seed actually written by setNonceSeed or restore, never for the
		// fallback.
		return storage.getValue(NONCE_SEED).getString().isPresent();
	}

	@Override
	public void setServerSupportsPlayIntegrity(final boolean capable) {
		storage.setValue(SERVER_SUPPORTS_PLAY_INTEGRITY, StorageValue.fromBoolean(capable));
	}

	@Override
	public boolean isServerSupportsPlayIntegrity() {
		// Defaults to false until setServerSupportsPlayIntegrity stores a value.
		return storage.getValue(SERVER_SUPPORTS_PLAY_INTEGRITY).getBoolean().or(false);
	}

	@Override
	public void backup(final ConnectionBackupStorage storage) {
		// The parameter shadows the settings field, so put writes to the backup while getApiKey
		// still reads settings. The key is always written, as an empty string when none is stored.
		storage.put(API_KEY.getKey(), getApiKey());
		// Only a stored seed is written, so a later restore never saves the fallback nonce as a
		// real seed.
		if (hasStoredNonce()) {
			storage.put(NONCE_SEED.getKey(), getNonceSeed());
		}
	}

	@Override
	public void restore(final ConnectionBackupStorage storage) {
		// Here the parameter also shadows the field: values are read from the backup, and the
		// setters write them to settings, API key first and then nonce seed.
		Preconditions.actIfNotNull(storage.getString(API_KEY.getKey()), this::setApiKey);
		Preconditions.actIfNotNull(storage.getString(NONCE_SEED.getKey()), this::setNonceSeed);
	}

	private String generateFallbackNonce() {
		// For example, device ID "abc" gives "FallbackNonceValueabc". Those UTF-8 bytes are then
		// URL-safe Base64 encoded, so the result uses - and _ in place of + and /.
		final String originalValue = FALLBACK_NONCE_PREFIX + hardwareInfo.getAndroidDeviceId();
		return Base64.encodeBase64URLSafeString(originalValue.getBytes(StandardCharsets.UTF_8));
	}
}
