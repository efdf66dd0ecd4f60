/*
 * Publishes the agent-upgrade notices through the notification manager, titled with the app name.
 * Both methods publish under one fixed id, so a status message takes the place of the
 * install-required notice rather than adding a second one. The install-required notice is ongoing
 * and shows the APK path. The status notice is built to auto-cancel.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.notification.NotificationMessageBuilder;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the user that a new agent version waits to be installed. The agent has no install dialog of its own, so
 * under lockdown the notice stays (ongoing) until the installation is done.
 */
public class InstallCommandDialogsCreator {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallCommandDialogsCreator.class);
    /**
     * Shared by both notices; if one method used another id, the ongoing notice would stay up
     * beside the status message.
     */
    static final int AGENT_UPGRADE_NOTIFICATION_ID = 588395556;

    private final NotificationMessageManager notificationMessageManager;
    private final StringRetriever stringRetriever;

    @Inject
    public InstallCommandDialogsCreator(final NotificationMessageManager notificationMessageManager,
                                        final StringRetriever stringRetriever) {
        this.notificationMessageManager = notificationMessageManager;
        this.stringRetriever = stringRetriever;
    }

    /**
     * The message shown is the path of the APK waiting for installation.
     */
    public void displayRequireInstallationDialog(final String apkPath) {
        LOGGER.info("installation of {} required", apkPath);
        notificationMessageManager.publish(new NotificationMessageBuilder()
                .withId(AGENT_UPGRADE_NOTIFICATION_ID)
                .withTitle(stringRetriever.getSystemString(SystemString.APP_NAME))
                .withMessage(apkPath)
                .shouldBeOngoing()
                .build());
    }

    /**
     * The APK path only goes to the log; the notice carries the message alone.
     */
    public void showNotificationMessage(final String message, final String apkPath) {
        LOGGER.info("{}: {}", message, apkPath);
        notificationMessageManager.publish(new NotificationMessageBuilder()
                .withId(AGENT_UPGRADE_NOTIFICATION_ID)
                .withTitle(stringRetriever.getSystemString(SystemString.APP_NAME))
                .withMessage(message)
                .shouldAutoCancel()
                .build());
    }
}
