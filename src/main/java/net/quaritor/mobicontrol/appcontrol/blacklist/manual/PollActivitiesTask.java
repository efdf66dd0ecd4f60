/*
 * Polls the foreground activity and sends the user to the default home activity when the checker
 * reports it blocked. The first query asks for the current foreground activity, while later ones
 * ask for the activity seen within the past minute. The last result is kept between runs and
 * selects which query runs next. Any Throwable is logged instead of leaving run.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.appcontrol.ForegroundComponent;
import net.quaritor.mobicontrol.launcher.HomeLauncherManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls foreground activities periodically. Blocks black listed activities.
 */
public class PollActivitiesTask implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PollActivitiesTask.class);

    private static final long MINUTE_MILIS = TimeUnit.MINUTES.toMillis(1L);

    /**
     * Null until the first non-null result; after that it only picks the time-window query, since
     * nothing else reads it.
     */
    private ComponentName lastActivityComponentName;

    private final ForegroundComponent foregroundActivity;

    private final ManualBlacklistChecker applicationBlockChecker;

    private final HomeLauncherManager homeLauncher;

    @Inject
    public PollActivitiesTask(final ManualBlacklistChecker applicationBlockChecker, final ForegroundComponent foregroundActivity,
                              final HomeLauncherManager homeLauncherManager) {
        this.applicationBlockChecker = applicationBlockChecker;
        this.foregroundActivity = foregroundActivity;
        homeLauncher = homeLauncherManager;
    }

    @Override
    public void run() {
        try {
            final ComponentName resumedActivity;
            if (lastActivityComponentName == null) {
                resumedActivity = foregroundActivity.getForegroundActivity();
            } else {
                // For example, at time 1,000,000 ms the window starts at 940,000 ms.
                final long checkTimeWindow = System.currentTimeMillis() - MINUTE_MILIS;
                resumedActivity = foregroundActivity.getForegroundActivitySinceTime(checkTimeWindow);
            }

            // A null result leaves the stored activity unchanged and blocks nothing.
            if (resumedActivity != null) {
                lastActivityComponentName = resumedActivity;
                processTask(resumedActivity);
            }
        } catch (Throwable e) {
            LOGGER.error("Error while running task.", e);
        }
    }

    private void processTask(ComponentName componentName) {
        if (applicationBlockChecker.isBlocked(componentName)) {
            LOGGER.debug("Blocked activity: {}", componentName);
            homeLauncher.startDefaultHomeActivityWithPendingIntent();
        }
    }
}
