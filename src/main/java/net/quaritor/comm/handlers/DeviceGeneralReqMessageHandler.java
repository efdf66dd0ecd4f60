/*
 * Dispatches general requests to handlers looked up by request type in an injected map, and sends
 * back whatever response the chosen handler builds.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.GeneralReqType;
import net.quaritor.comm.generalreq.GeneralRequestHandler;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceGeneralReqMessageHandler extends MessageHandlerBase<CommGeneralReqMsg> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceGeneralReqMessageHandler.class);

    private final Map<GeneralReqType, GeneralRequestHandler> handlers;

    @Inject
    public DeviceGeneralReqMessageHandler(Map<GeneralReqType, GeneralRequestHandler> handlers, MessageBus messageBus) {
        super(messageBus);

        this.handlers = handlers;
    }

    @Override
    public void handle(CommGeneralReqMsg message) {
        // UNKNOWN requests are answered with the original message itself, without consulting the
        // map.
        if (message.getRequestType() == GeneralReqType.UNKNOWN) {
            LOGGER.debug("Unknown message {}", message);
            sendResponse(message);
            return;
        }

        GeneralRequestHandler handler = handlers.get(message.getRequestType());
        // A type with no registered handler is logged as an error and left unanswered.
        if (handler == null) {
            LOGGER.error("Cannot find handler for general req #{}", message.getRequestType());
            return;
        }
        CommMsgBase responseMessage = handler.handle(message);
        LOGGER.debug("Responding with message {}", responseMessage);
        // A handler may return null to send no reply; the debug log above still records the null.
        if (responseMessage != null) {
            sendResponse(responseMessage);
        }
    }
}
