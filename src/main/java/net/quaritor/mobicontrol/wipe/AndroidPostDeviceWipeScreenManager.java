/*
 * Brings the agent's own launcher activity to the front, using the launch intent that the package
 * manager resolves for the agent's package.
 */
package net.quaritor.mobicontrol.wipe;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the agent's own launcher screen, where a device without settings is enrolled again.
 */
public class AndroidPostDeviceWipeScreenManager implements PostDeviceWipeScreenManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidPostDeviceWipeScreenManager.class);

    private final Context context;

    @Inject
    public AndroidPostDeviceWipeScreenManager(final Context context) {
        this.context = context;
    }

    @Override
    public void startWelcomeScreen() {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity; in
        // that case nothing is started.
        if (intent == null) {
            LOGGER.warn("The agent has no launcher screen");
            return;
        }
        // NEW_TASK is required to start an activity from a context that is not an activity.
        // CLEAR_TOP closes any activities above an existing instance.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
