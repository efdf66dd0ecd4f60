/*
 * Lists the commands for the service's control endpoint and turns each into a message bus Message.
 * Each message goes to the fixed destination net.quaritor.mobicontrol.service.Control with the
 * constant's name as its action. forName maps such an action string back to a constant through
 * EnumUtils.
 */
package net.quaritor.mobicontrol.service;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.util.EnumUtils;

public enum ServiceCommand {

    /**
     * Check the settings stored in the settings storage and perform a connect if the settings are complete.
     */
    CHECK_SETTINGS_AND_CONNECT,
    DISCONNECT_AND_ATTEMPT_RECONNECT,
    CONNECT_SILENT,
    DISCONNECT,
    DISCONNECT_SILENT,
    SEND_DEVICEINFO,
    SETTINGS_REQUIRED,
    LOAD_CONFIG,
    UNENROLL_AGENT,
    SEND_DEVICE_INFO_AND_UNENROLL,
    SET_FOREGROUND,
    SET_BACKGROUND;

    public Message asMessage() {
        return Message.forDestinationAndAction(
                "net.quaritor.mobicontrol.service.Control",
                name());
    }

    /**
     * Uses the same destination and action as the no-argument form, with the given data attached
     * to the message.
     */
    public Message asMessage(final MessageData messageData) {
        return Message.forDestinationAndAction(
                "net.quaritor.mobicontrol.service.Control",
                name(),
                messageData);
    }

    public static Optional<ServiceCommand> forName(final String name) {
        return EnumUtils.forName(ServiceCommand.class, name);
    }

}
