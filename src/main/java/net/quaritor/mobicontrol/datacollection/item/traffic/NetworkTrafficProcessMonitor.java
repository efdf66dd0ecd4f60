/*
 * Contract for a traffic monitor: start and stop bracket collection, collectUsage returns
 * serialized usage for a network type, and receive handles message bus messages, which is why it
 * extends MessageListener.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkInterfaceType;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;

public interface NetworkTrafficProcessMonitor extends MessageListener {
    void start(NetworkInterfaceType networkType);
    void stop();

    SotiDataBuffer collectUsage(NetworkInterfaceType networkType) throws CollectorException;

    @Override
    void receive(Message message) throws MessageListenerException;
}
