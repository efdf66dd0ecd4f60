package net.quaritor.mobicontrol.pipeline;

/**
 * Receives the failures of pipeline tasks. All bound handlers are called in turn.
 */
public interface ExceptionHandler {
    void handle(Throwable exception);
}
