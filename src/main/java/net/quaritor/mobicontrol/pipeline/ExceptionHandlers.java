/*
 * Passes a failure to each registered ExceptionHandler in list order and never lets a handler's
 * RuntimeException escape to the caller.
 */
package net.quaritor.mobicontrol.pipeline;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles exceptions.
 *
 */
public class ExceptionHandlers {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionHandlers.class);

    private final List<ExceptionHandler> exceptionHandlers;

    public ExceptionHandlers(final List<ExceptionHandler> exceptionHandlers) {
        this.exceptionHandlers = exceptionHandlers;
    }

    /**
     * Handling exceptions.
     *
     * @param exception Throwable.
     */
    public void handle(final Throwable exception) {
        try {
            for (final ExceptionHandler handler : exceptionHandlers) {
                handler.handle(exception);
            }
        } catch (RuntimeException e) {
            // The catch wraps the whole loop, so after one handler throws, the later handlers are
            // skipped for this exception.
            LOGGER.warn("- failed to process exception!", e);
        }
    }
}
