/*
 * Removes the app's log files when the agent-wipe message arrives, then restarts the logger.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.FileUtils;

@Subscriber
public class LogCleaner {
    private final Environment environment;
    private final Logger logger;

    @Inject
    public LogCleaner(final Environment environment, final Logger logger) {
        this.environment = environment;
        this.logger = logger;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void removeLogFiles() {
        // The folder is cleaned first and the logger restarted afterwards.
        FileUtils.cleanFolder(environment.getAppLogFolder());
        logger.restart();
    }
}
