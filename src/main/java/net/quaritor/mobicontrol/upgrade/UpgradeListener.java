/*
 * When the startup lifecycle message arrives, reads a script stored under the PostUpdateScript
 * section, hands it to the script executor to run asynchronously, and then deletes the whole
 * section. The section is deleted afterwards, so the same script is not read again on a later
 * startup.
 */
package net.quaritor.mobicontrol.upgrade;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class UpgradeListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(UpgradeListener.class);
    private final static String KEY = "script";
    private final static String POST_UPDATE_SECTION = "PostUpdateScript";

    private final SettingsStorage settingsStorage;
    private final ScriptExecutor scriptExecutor;

    @Inject
    public UpgradeListener(final SettingsStorage settingsStorage, final ScriptExecutor scriptExecutor) {
        this.settingsStorage = settingsStorage;
        this.scriptExecutor = scriptExecutor;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.startup"))
    protected void onStartAfterUpgrade() {
        try {
            // If no value is stored, the empty string is passed to the executor.
            final String script = settingsStorage.getValue(StorageKey.forSectionAndKey(POST_UPDATE_SECTION, KEY)).getString().or("");
            LOGGER.debug("got upgrade script: {}", script);

            scriptExecutor.executeAsync(script);
        } finally {
            LOGGER.debug("clear section");
            // This runs in finally, so the section is removed even if reading or scheduling
            // throws. That exception still propagates and skips the "finished" log.
            settingsStorage.deleteSection(POST_UPDATE_SECTION);
        }

        LOGGER.debug("finished");
    }

    ScriptExecutor getScriptExecutor() {
        return scriptExecutor;
    }
}
