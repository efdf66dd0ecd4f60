/*
 * Redirects file block messages to the profile service instead of handling them locally. The
 * constructor hands all file, content library and download collaborators to FileBlockHandler and
 * keeps only the profile service for itself. handleInternal is overridden so each block is
 * serialized into a SotiDataBuffer and its bytes are passed on as one message.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentlibrary.ContentLibraryUtils;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopeManagedDeviceFileBlockHandler extends FileBlockHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceFileBlockHandler.class);

    private final CopeManagedDeviceProfileService profileService;

    @Inject
    public CopeManagedDeviceFileBlockHandler(MessageBus messageBus, FileSystem fileSystem, FileCreator fileCreator,
                                             AsyncFileStorage asyncFileStorage,
                                             ContentLibraryStorage contentLibraryStorage,
                                             CopeManagedDeviceProfileService profileService,
                                             ContentDownloadManager contentDownloadManager,
                                             Environment environment,
                                             ContentLibraryUtils contentLibraryUtils) {
        // Arguments go to FileBlockHandler in its own order, which differs from this constructor's
        // order; the profile service is not passed up.
        super(messageBus, fileSystem, fileCreator, asyncFileStorage, contentLibraryStorage, contentDownloadManager, environment, contentLibraryUtils);

        this.profileService = profileService;
    }

    @Override
    protected void handleInternal(CommFileBlockMsg message) throws CommException {
        SotiDataBuffer buffer = new SotiDataBuffer();
        try {
            // A false result from store skips the forward. An IOException is logged and rethrown
            // as CommException.
            if(message.store(buffer)) {
                profileService.processCommMessage(buffer.getBuffer());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }
    }
}
