/*
 * Sends raw buffers to the remote control session. shouldHandleAsRawBuffer accepts a buffer whose
 * header yields a positive message size, and handle passes that buffer to the handler stored under
 * key 100 in the injected map.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.MessageHandler;
import net.quaritor.comm.RawBufferHandler;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.remotecontrol.PocketCommMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the MobiControl specific RawBufferHandler.
 */
public class MobicontrolRawBufferHandler implements RawBufferHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobicontrolRawBufferHandler.class);

    private final Map<Integer, MessageHandler<? extends CommMsgBase>> messageHandlers;

    @Inject
    public MobicontrolRawBufferHandler(final Map<Integer, MessageHandler<?>> messageHandlers) {
        // The double cast only changes the map's generic type; the entries are not checked here.
        this.messageHandlers = (Map<Integer, MessageHandler<? extends CommMsgBase>>) (Map) messageHandlers;
    }


    @Override
    public void handle(SotiDataBuffer m) {
        RemoteControlHandler rc = (RemoteControlHandler) messageHandlers.get(100);
        try {
            rc.processRemoteControlMsg(m);
        } catch (IOException e) {
            // IO failures from the session are logged and not rethrown to the caller.
            LOGGER.error("rcHandler failed", e);
        }
    }

    @Override
    public boolean shouldHandleAsRawBuffer(SotiDataBuffer m) {
        return PocketCommMsg.getMsgSize(m.getBuffer(), 0, m.getLength()) > 0;
    }
}
