package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceOwnerStateRetriever;
import net.quaritor.mobicontrol.admin.EnrollmentStatusRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingExceptionHandler implements ExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingExceptionHandler.class);

    private final EnrollmentStatusRetriever enrollmentStatusRetriever;
    private final DeviceOwnerStateRetriever deviceOwnerStateRetriever;

    @Inject
    public LoggingExceptionHandler(final EnrollmentStatusRetriever enrollmentStatusRetriever,
                                   final DeviceOwnerStateRetriever deviceOwnerStateRetriever) {
        this.enrollmentStatusRetriever = enrollmentStatusRetriever;
        this.deviceOwnerStateRetriever = deviceOwnerStateRetriever;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(final Throwable exception) {
        // ERROR level with stack trace is used only when the agent is enrolled or the device is
        // work managed. Otherwise only the message is logged, at DEBUG level.
        if (shouldLogExceptionForDisabledAdmin()) {
            LOGGER.error("- pipeline unhandled exception", exception);
        } else {
            LOGGER.debug(exception.getMessage());
        }
    }

    /**
     * Errors are logged at ERROR level only when the agent is enrolled or the device is work managed.
     *
     * @return true if there is a need to print ERROR level logs
     */
    private boolean shouldLogExceptionForDisabledAdmin() {
        return enrollmentStatusRetriever.isAgentEnrolled() || deviceOwnerStateRetriever.isWorkManagedDevice();
    }
}
