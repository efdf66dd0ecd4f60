/*
 * Implements the checkin script command, which asks for device information to be sent to the
 * server asynchronously and reports OK every time.
 */
package net.quaritor.mobicontrol.script.command;

import javax.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

/**
 * Command to send device info to server.
 */
public class CheckInCommand implements ScriptCommand {
    public static final String NAME = "checkin";

    private static final String FULL = "full";

    private final MessageBus messageBus;

    @Inject
    public CheckInCommand(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // Only an exact, case-sensitive 'full' first argument requests the full snapshot; no
        // arguments or any other value sends the partial snapshot action instead.
        if (args.length > 0 && FULL.equals(args[0])) {
            messageBus.sendMessageAsync(Message.forDestination(
                    "net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
        } else {
            messageBus.sendMessageAsync(Message.forDestinationAndAction(
                    "net.quaritor.mobicontrol.SEND_DEVICE_INFO",
                    "partial_snapshot"));
        }

        // OK is returned without waiting on the asynchronous send.
        return ScriptResult.OK;
    }
}
