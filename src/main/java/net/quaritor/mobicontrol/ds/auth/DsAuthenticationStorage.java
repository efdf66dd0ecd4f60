/*
 * Keeps the auth type, SSO URL and LDAP fallback flag under the "Auth" section of SettingsStorage,
 * and copies only the auth type to and from a ConnectionBackupStorage. When a key is absent, the
 * getters return defaults: 3 for the type, "" for the URL and false for the fallback.
 */
package net.quaritor.mobicontrol.ds.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsAuthenticationStorage {
    public static final StorageKey FULL_AUTH_TYPE = StorageKey.forSectionAndKey("Auth", "AuthType");
    public static final StorageKey SSO_URL = StorageKey.forSectionAndKey("Auth", "SSO_URL");
    public static final StorageKey LDAP_FALLBACK = StorageKey.forSectionAndKey("Auth", "LDAP_FALLBACK");

    private static final Logger LOGGER = LoggerFactory.getLogger(DsAuthenticationStorage.class);

    private final SettingsStorage storage;

    @Inject
    public DsAuthenticationStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    public void restore(final ConnectionBackupStorage backupStorage) {
        // The backup is looked up by the bare key name "AuthType" without its section; the value
        // goes back as a string, and getAuthType reads it through getInteger.
        storage.setValue(FULL_AUTH_TYPE, StorageValue.fromString(backupStorage.getString(FULL_AUTH_TYPE.getKey())));
    }

    public void backup(final ConnectionBackupStorage backupStorage) {
        // The effective value is saved, so a missing type is backed up as "3".
        backupStorage.put(FULL_AUTH_TYPE.getKey(), String.valueOf(getAuthType()));
    }

    public Integer getAuthType() {
        return storage.getValue(FULL_AUTH_TYPE).getInteger().or(3);
    }

    public void clearStorage() {
        LOGGER.debug("Call");
        // Only the auth type is removed; the SSO URL and LDAP fallback keys stay.
        storage.deleteKey(FULL_AUTH_TYPE);
    }

    public void setAuthenticationType(final int authType) {
        LOGGER.debug("Setting Auth type {}", authType);
        storage.setValue(FULL_AUTH_TYPE, StorageValue.fromInt(authType));
    }

    public void setSsoUrl(final String value) {
        storage.setValue(SSO_URL, StorageValue.fromString(value));
    }

    public String getSsoUrl() {
        return storage.getValue(SSO_URL).getString().or("");
    }

    public void setHasLdapFallback(final boolean value) {
        storage.setValue(LDAP_FALLBACK, StorageValue.fromBoolean(value));
    }

    public boolean isLdapFallback() {
        return storage.getValue(LDAP_FALLBACK).getBoolean().or(false);
    }
}
