package net.quaritor.mobicontrol.logging;

import java.util.Map;

/**
 * The agent's own log output (the log files in the app log folder), as opposed to the slf4j
 * loggers that write to it.
 */
public interface Logger {
    /**
     * Applies settings under the keys "max-size", "min-size" (Integer, bytes) and "log-level"
     * ({@link LogLevel}).
     */
    void configure(Map<String, Object> configuration);

    /**
     * Reopens the output, e.g. after the log folder was emptied.
     */
    void restart();
}
