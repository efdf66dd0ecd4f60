/*
 * Connects a schedule to the message bus. Each time the schedule fires, the listener sends its
 * fixed service command as a message; ConnectionScheduleManager creates one listener for
 * connecting and one for disconnecting.
 */
package net.quaritor.comm.connectionschedule;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.service.ServiceCommand;

class ConnectionScheduleListener implements ScheduleListener {
    private final MessageBus messageBus;
    private final ServiceCommand serviceCommand;

    ConnectionScheduleListener(MessageBus messageBus, ServiceCommand serviceCommand) {
        this.messageBus = messageBus;
        this.serviceCommand = serviceCommand;
    }

    @Override
    public void onSchedule() {
        // The command's message is rebuilt each time the schedule fires.
        messageBus.sendMessageSilently(serviceCommand.asMessage());
    }

    @Override
    public void onRemove() {
        // nothing to do
    }
}
