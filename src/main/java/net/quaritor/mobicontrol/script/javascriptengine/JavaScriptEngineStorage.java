/*
 * Reads and removes the JavaScript engine's job and scope timeouts, kept in the settings storage
 * under the JavaScriptEngine section. Each getter falls back to a constant default both when the
 * key is absent and when the stored value is zero or negative. The get method bundles both values
 * into a settings object.
 */
package net.quaritor.mobicontrol.script.javascriptengine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Stores JavaScript engine settings in settings storage.
 */
public class JavaScriptEngineStorage {
    static final String JAVASCRIPT_ENGINE_SECTION_NAME = "JavaScriptEngine";
    static final String JOB_EXECUTION_TIMEOUT="JobTimeoutMilliseconds";
    static final String SCOPE_EXECUTION_TIMEOUT="ScopeTimeoutMilliseconds";

    private final static StorageKey KEY_JAVASCRIPT_JOB_TIMEOUT=
            StorageKey.forSectionAndKey(JAVASCRIPT_ENGINE_SECTION_NAME, JOB_EXECUTION_TIMEOUT);

    private final static StorageKey KEY_JAVASCRIPT_SCOPE_TIMEOUT=
            StorageKey.forSectionAndKey(JAVASCRIPT_ENGINE_SECTION_NAME, SCOPE_EXECUTION_TIMEOUT);

    private final SettingsStorage settingsStorage;

    @Inject
    public JavaScriptEngineStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage=settingsStorage;
    }

    public long getJobTimeoutInMillis() {
        long result = settingsStorage.getValue(KEY_JAVASCRIPT_JOB_TIMEOUT)
                .getLong()
                .or(ScriptConstants.DEFAULT_JOB_TIMEOUT_IN_MILLIS);
        // Example: a stored 0 or -5 yields the default, as does a missing key, while a stored 3000
        // is returned as is.
        return result > 0? result : ScriptConstants.DEFAULT_JOB_TIMEOUT_IN_MILLIS;
    }

    public long getScopeTimeoutInMillis() {
        long result = settingsStorage.getValue(KEY_JAVASCRIPT_SCOPE_TIMEOUT)
                .getLong()
                .or(ScriptConstants.DEFAULT_SCOPE_TIMEOUT_IN_MILLIS);
        return result > 0? result : ScriptConstants.DEFAULT_SCOPE_TIMEOUT_IN_MILLIS;
    }

    /**
     * Deletes both keys, so later reads return the defaults.
     */
    public void clean () {
        settingsStorage.deleteKey(KEY_JAVASCRIPT_JOB_TIMEOUT);
        settingsStorage.deleteKey(KEY_JAVASCRIPT_SCOPE_TIMEOUT);
    }

    /**
     * Each call reads the storage anew, so the object reflects the settings at that moment.
     */
    public JavaScriptEngineSettings get() {
        return new JavaScriptEngineSettings(getJobTimeoutInMillis(), getScopeTimeoutInMillis());
    }
}
