/*
 * Sends file info messages to the profile service as raw bytes. handleInternal serializes the
 * message into a new SotiDataBuffer and forwards it in place of FileInfoHandler's own handling,
 * which is never invoked.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopeManagedDeviceFileInfoHandler extends FileInfoHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceFileInfoHandler.class);

    private final CopeManagedDeviceProfileService profileService;

    @Inject
    public CopeManagedDeviceFileInfoHandler(MessageBus messageBus, FileInfoHandlerHelper helper,
                                            CopeManagedDeviceProfileService profileService) {
        // The helper is passed to FileInfoHandler and not kept here.
        super(messageBus, helper);
        this.profileService = profileService;
    }

    @Override
    protected void handleInternal(CommFileInfoMsg message) throws CommException {
        SotiDataBuffer buffer = new SotiDataBuffer();
        try {
            // The forward is skipped when store returns false, and storing failures are logged and
            // converted to CommException.
            if(message.store(buffer)) {
                profileService.processCommMessage(buffer.getBuffer());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }
    }
}
