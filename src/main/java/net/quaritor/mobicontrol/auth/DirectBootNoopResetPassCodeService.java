/*
 * Reset password service whose reset step never changes the password; doResetPassword logs at
 * debug level and reports failure.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reset password service for direct boot, where resetting the password is not supported.
 */

public class DirectBootNoopResetPassCodeService extends ResetPassCodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DirectBootNoopResetPassCodeService.class);

    @Inject
    protected DirectBootNoopResetPassCodeService(final MessageBus messageBus,
                                         final AdminContext context,
                                         final ExecutionPipeline executionPipeline) {
        super(messageBus, context, executionPipeline);
    }

    @Override
    public boolean doResetPassword(final String password, final boolean isResetTokenSpecified) {
        LOGGER.debug("Reset password is not supported for this device");
        return false;
    }
}
