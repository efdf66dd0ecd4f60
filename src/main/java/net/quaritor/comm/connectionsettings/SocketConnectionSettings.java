/*
 * Reads and writes the socket connection values kept in SettingsStorage. These are the pulse
 * timeout, TLS flag, retry delay, auto-reconnect flag and last connection time, each with its own
 * default when unset. restoreFromKeyString applies TLS and pulse values from a key/value string
 * and scales the pulse through updateTimeout before saving it. clear removes the stored values
 * except the last connection time.
 */
package net.quaritor.comm.connectionsettings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Used for setting/getting socket connection settings.
 * For example the pulse timeout duration, the last connection time and TLS
 *
 */
public class SocketConnectionSettings {

    static final int DEFAULT_RETRY_DELAY = 30000;
    protected static final StorageKey FULL_TLS = StorageKey.forSectionAndKey("Comm", "TLS");
    protected static final StorageKey PULSE_TIMEOUT = StorageKey.forSectionAndKey("_private", "Pulse");
    static final int DEFAULT_PULSE_TIMEOUT = 300000;
    private static final int MINIMUM_PULSE_TIMEOUT = 60000;
    private static final double PULSE_TIMEOUT_NETWORK_FACTOR = 1.2;
    private static final StorageKey LAST_CONNECTION_TIME = StorageKey.forSectionAndKey("Device", "lastConnectedTime");
    static final StorageKey RETRY_DELAY = StorageKey.forSectionAndKey("Comm", "RetryDelay");
    static final StorageKey DISABLE_AUTO_RECONNECT_KEY = StorageKey.forSectionAndKey("_private", "disableReconnect");

    private final SettingsStorage storage;

    @Inject
    public SocketConnectionSettings(final SettingsStorage storage) {
        this.storage = storage;
    }

    public int getPulseTimeout() {
        return storage.getValue(PULSE_TIMEOUT).getInteger().or(DEFAULT_PULSE_TIMEOUT);
    }

    public void setPulseTimeout(final int timeout) {
        storage.setValue(PULSE_TIMEOUT, StorageValue.fromInt(timeout));
    }

    public boolean isTls() {
        // TLS is on when no value is stored.
        return storage.getValue(FULL_TLS).getBoolean().or(true);
    }

    public void setIsTls(final boolean isTls) {
        storage.setValue(FULL_TLS, StorageValue.fromBoolean(isTls));
    }

    public int getRetryDelay() {
        return storage.getValue(RETRY_DELAY).getInteger().or(DEFAULT_RETRY_DELAY);
    }

    public boolean isAutoReconnectDisabled() {
        return storage.getValue(DISABLE_AUTO_RECONNECT_KEY).getBoolean().or(false);
    }

    public void setDisableAutoReconnect(final boolean disableReconnect) {
        storage.setValue(DISABLE_AUTO_RECONNECT_KEY, StorageValue.fromBoolean(disableReconnect));
    }

    public void setLastConnectedTime(final long lastConnectionTime) {
        storage.setValue(LAST_CONNECTION_TIME, StorageValue.fromLong(lastConnectionTime));
    }

    public long getLastConnectedTime() {
        // Returns 0 when no connection time has been recorded.
        return storage.getValue(LAST_CONNECTION_TIME).getLong().or(0L);
    }

    public void restoreFromKeyString(final KeyValueString keyValueString) {
        final String fullTlsStr = keyValueString.getString(FULL_TLS.getKey());

        if (fullTlsStr != null) {
            // Only the exact string "1" enables TLS. Any other present value disables it, and an
            // absent key leaves the stored flag unchanged.
            setIsTls("1".equals(fullTlsStr));
        }

        final Integer pulse = keyValueString.getInt(PULSE_TIMEOUT.getKey());

        if (pulse != null) {
            // The incoming pulse is scaled before it is stored, so the stored value differs from
            // the one in the string.
            setPulseTimeout(updateTimeout(pulse));
        }
    }

    /**
     * Example: 100000 becomes 120000. 40000 scales to 48000, which is then raised to 60000. The
     * cast to int drops any fraction.
     */
    public int updateTimeout(final int timeout) {
        //Scales the timeout by the network factor, never going below the minimum.
        return Math.max((int) (timeout * PULSE_TIMEOUT_NETWORK_FACTOR), MINIMUM_PULSE_TIMEOUT);
    }

    /**
     * The last connection time is not deleted, so it survives a clear.
     */
    public void clear() {
        storage.deleteKey(PULSE_TIMEOUT);
        storage.deleteKey(FULL_TLS);
        storage.deleteKey(RETRY_DELAY);
        storage.deleteKey(DISABLE_AUTO_RECONNECT_KEY);
    }
}
