package net.quaritor.mobicontrol.agent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.permission.PermissionGrantManager;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.util.StreamResourceAccessor;

/**
 * The setup finder of an agent that manages its own device: it always looks for mcsetup.ini, in the assets
 * first and then on external storage.
 */
public class DefaultMcSetupFinder extends BaseMcSetupFinder {

    @Inject
    DefaultMcSetupFinder(final StreamResourceAccessor streamResourceAccessor, final AgentConfiguration agentConfiguration,
                         final PermissionGrantManager permissionGrantManager, final SdCardManager sdCardManager) {
        super(streamResourceAccessor, agentConfiguration, permissionGrantManager, sdCardManager);
    }

    @Override
    protected boolean shouldSkipMcSetup() {
        return false;
    }
}
