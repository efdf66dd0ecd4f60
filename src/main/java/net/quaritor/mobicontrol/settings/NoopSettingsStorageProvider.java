package net.quaritor.mobicontrol.settings;

import com.google.inject.Provider;

/**
 * Noop impl of {@link SettingsStorage} provider, that provides an instance of {@link NoopSettingsStorage}.
 */
public class NoopSettingsStorageProvider implements Provider<SettingsStorage> {

    /**
     * Returns a new instance on each call; the instances hold no state.
     */
    @Override
    public SettingsStorage get() {
        return new NoopSettingsStorage();
    }

}
