package net.quaritor.mobicontrol;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide global error handling for RxJava.
 */
final class GlobalRxErrorHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalRxErrorHandler.class);

    private GlobalRxErrorHandler() {
    }

    static void initHandler() {
        LOGGER.debug("initHandler");
        // Installed process-wide, so it receives every error that RxJava cannot deliver to a
        // subscriber, from any thread.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                // Merely log undeliverable exceptions as a warning, not a fatal error.
                LOGGER.warn("Handle undeliverable exception", e.getCause());
            } else {
                // Any other exception crashes the application via a direct call
                // to the current `UncaughtExceptionHandler`.
                LOGGER.error("Fail with exception", e);
                // Without its own handler set, the thread returns its ThreadGroup, so the error
                // still reaches the default handler.
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        });
    }
}
