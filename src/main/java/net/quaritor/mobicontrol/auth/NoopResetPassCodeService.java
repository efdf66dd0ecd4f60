/*
 * Reset password service whose reset step always fails without touching the password, logging a
 * warning each time.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reset password service for devices where the password cannot be changed.
 */

public class NoopResetPassCodeService extends ResetPassCodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(NoopResetPassCodeService.class);

    @Inject
    protected NoopResetPassCodeService(final MessageBus messageBus,
                                       final AdminContext context,
                                       final ExecutionPipeline executionPipeline) {
        super(messageBus, context, executionPipeline);
    }

    @Override
    public boolean doResetPassword(final String password, final boolean isResetTokenSpecified) {
        // Ignores the password and token flag and returns false, logging at warn level rather than
        // the debug level the direct boot variant uses.
        LOGGER.warn("Cannot change password for current device");
        return false;
    }
}
