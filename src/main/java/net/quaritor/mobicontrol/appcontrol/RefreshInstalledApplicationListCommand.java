package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for executing refresh_installed_application_list script command and passing its execution to {@link ApplicationListCollector}
 */
public class RefreshInstalledApplicationListCommand implements ScriptCommand {

    /**
     * Refresh installed application list command name
     */
    public static final String NAME = "refresh_installed_application_list";

    private static final Logger LOGGER = LoggerFactory.getLogger(RefreshInstalledApplicationListCommand.class);

    private final ApplicationListCollector applicationListCollector;

    /**
     * Create instance of {@link RefreshInstalledApplicationListCommand}
     *
     * @param applicationListCollector {@link ApplicationListCollector} instance
     */
    @Inject
    public RefreshInstalledApplicationListCommand(final ApplicationListCollector applicationListCollector) {
        this.applicationListCollector = applicationListCollector;
    }

    /**
     * The arguments are ignored, and the result is always OK whatever the collector does. With the
     * COPE collector this is a no-op.
     */
    @Override
    public ScriptResult execute(final String[] strings) {
        LOGGER.debug("begin");
        applicationListCollector.refreshAllInstalledApplications();
        LOGGER.debug("end");
        return ScriptResult.OK;
    }
}
