/*
 * Forwards a file redirect message to the COPE managed device profile service. The message first
 * writes itself into a fresh SotiDataBuffer. If store reports success, the raw bytes go to
 * processCommMessage. If store returns false, nothing is forwarded.
 */
package net.quaritor.mobicontrol.http;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileRedirectMsg;
import net.quaritor.comm.handlers.MessageHandlerBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class CopeManagedDeviceFileRedirectHandler extends MessageHandlerBase<CommFileRedirectMsg> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceFileRedirectHandler.class);

    private final CopeManagedDeviceProfileService profileService;

    @Inject
    CopeManagedDeviceFileRedirectHandler(final CopeManagedDeviceProfileService profileService,
                                         final MessageBus messageBus) {
        super(messageBus);
        this.profileService = profileService;
    }

    @Override
    public void handle(final CommFileRedirectMsg message) throws CommException {
        final SotiDataBuffer buffer = new SotiDataBuffer();

        try {
            if(message.store(buffer)) {
                profileService.processCommMessage(buffer.getBuffer());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load message into buffer!", e);
            // The IOException is logged and then rethrown wrapped in a CommException, so the
            // caller still sees the failure.
            throw new CommException(e);
        }
    }
}
