/*
 * Replaces DeltaPackageListHandler's processing: the message is serialized into a fresh buffer and
 * the raw bytes go to the profile service. None of the base parsing, notification or package
 * processing runs. Unlike the base handle, no response is sent back, even for a request.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.PackageDescriptorFactory;
import net.quaritor.mobicontrol.packager.PackageListNotifier;
import net.quaritor.mobicontrol.packager.SotiPackageProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopeManagedDeviceDeltaPackageListHandler extends DeltaPackageListHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceDeltaPackageListHandler.class);

    private final CopeManagedDeviceProfileService profileService;

    @Inject
    public CopeManagedDeviceDeltaPackageListHandler(
            MessageBus messageBus,
            SotiPackageProcessor sotiPackageProcessor,
            Environment environment,
            PackageListNotifier packageListNotifier,
            PackageDescriptorFactory packageDescriptorFactory,
            CopeManagedDeviceProfileService profileService) {

        super(messageBus, sotiPackageProcessor, environment, packageListNotifier, packageDescriptorFactory);
        this.profileService = profileService;
    }

    @Override
    public void handle(CommDeltaPackageListMsg message) throws CommException {
        SotiDataBuffer buffer = new SotiDataBuffer();
        try {
            // store reports whether anything was written, and on false the profile service is not
            // called. An IOException while storing is logged and rethrown as CommException.
            if(message.store(buffer)) {
                profileService.processCommMessage(buffer.getBuffer());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }
    }
}
