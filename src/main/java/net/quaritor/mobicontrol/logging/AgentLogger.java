package net.quaritor.mobicontrol.logging;

import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * The agent's logging configuration: kept across starts in the configuration cache and applied when
 * logging restarts.
 */
public class AgentLogger implements Logger {
    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(AgentLogger.class);
    private final LoggingConfigurationCache cache;

    public AgentLogger(final LoggingConfigurationCache cache) {
        this.cache = cache;
    }

    @Override
    public void configure(final Map<String, Object> configuration) {
        cache.setConfiguration(configuration);
        restart();
    }

    @Override
    public void restart() {
        LOGGER.info("logging restarted with {}", cache.getConfiguration());
    }
}
