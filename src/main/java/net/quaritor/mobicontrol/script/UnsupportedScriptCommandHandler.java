/*
 * Handles a script command that has no implementation. It logs the command name as an error, posts
 * an unsupported-command event for that name on the message bus, and reports failure to the
 * caller.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for unsupported script commands. Sends an event to the console and logs the error. Returns Result FAILED
 */
public class UnsupportedScriptCommandHandler implements UnsupportedCommandHandler {

    private final MessageBus messageBus;
    private final DsMessageMaker dsMessageMaker;
    private static final Logger LOGGER = LoggerFactory.getLogger(UnsupportedScriptCommandHandler.class);

    @Inject
    public UnsupportedScriptCommandHandler(MessageBus messageBus,
            DsMessageMaker dsMessageMaker) {
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
    }

    @Override
    public ScriptResult handle(ScriptCommandDescriptor scriptCommandDescriptor) {
        LOGGER.debug("- begin - scriptCommandDescriptor: {}", scriptCommandDescriptor);
        String commandName = scriptCommandDescriptor.getName();

        LOGGER.error("- Unsupported script command : {}", commandName);
        // The event carries only the command name taken from the descriptor, paired with the
        // unsupported-command event code.
        messageBus.sendMessageSilently(dsMessageMaker.make(commandName, McEvent.SCRIPT_COMMAND_UNSUPPORTED));

        // Always FAILED, whatever the command is.
        return ScriptResult.FAILED;
    }
}
