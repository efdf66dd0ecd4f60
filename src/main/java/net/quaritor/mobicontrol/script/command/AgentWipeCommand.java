/*
 * Implements the agent wipe script command. It records in settings that an administrator
 * unenrolled the device, then posts an unenroll request and a settings-required request on the
 * message bus.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for "__agentwipe" script command.
 *
 */
public class AgentWipeCommand implements ScriptCommand {

    public static final String NAME = "__agentwipe";
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentWipeCommand.class);
    /**
     * A boolean flag kept in a private settings section, public so other code can read what this
     * command writes.
     */
    public static final StorageKey UNENROLLED_BY_ADMIN = StorageKey.forSectionAndKey("_private", "unenrolledByAdmin");
    private final MessageBus messageBus;
    private final SettingsStorage settingsStorage;

    @Inject
    public AgentWipeCommand(final MessageBus messageBus, final SettingsStorage settingsStorage) {
        this.messageBus = messageBus;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public ScriptResult execute(String[] args) {

        LOGGER.debug("invoked");
        // The flag is written before either message is sent, so anything that reacts to the
        // unenroll message can already read it.
        settingsStorage.setValue(UNENROLLED_BY_ADMIN, StorageValue.fromBoolean(true));
        messageBus.sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());
        messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());

        LOGGER.debug("connection released and welcome screen shown");

        // Arguments are never read, and the result is OK whatever the message bus does with the
        // two requests.
        return ScriptResult.OK;
    }
}
