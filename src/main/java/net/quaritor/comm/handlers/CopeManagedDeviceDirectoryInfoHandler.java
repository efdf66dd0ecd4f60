/*
 * Overrides directory info handling so the message is not acted on locally. Instead, it is stored
 * into a new SotiDataBuffer and the bytes are forwarded to the profile service. The free space
 * checker, settings storage and file creator are only passed on to DirectoryInfoHandler's
 * constructor.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommException;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopeManagedDeviceDirectoryInfoHandler extends DirectoryInfoHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceDirectoryInfoHandler.class);

    private final CopeManagedDeviceProfileService profileService;

    @Inject
    public CopeManagedDeviceDirectoryInfoHandler(MessageBus messageBus,
                                                 FreeSpaceChecker freeSpaceChecker,
                                                 SettingsStorage settingsStorage,
                                                 CopeManagedDeviceProfileService profileService,
                                                 FileCreator fileCreator) {
        super(messageBus, freeSpaceChecker, settingsStorage, fileCreator);
        this.profileService = profileService;
    }

    /**
     * The inherited handle is not called, so none of its directory handling, nor any response it
     * would send, happens here.
     */
    @Override
    public void handle(CommDirectoryInfo message) throws CommException {
        SotiDataBuffer buffer = new SotiDataBuffer();
        try {
            // Nothing is forwarded when store returns false. A store IOException is logged and
            // wrapped in CommException for the caller.
            if(message.store(buffer)) {
                profileService.processCommMessage(buffer.getBuffer());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }
    }
}
