/*
 * Supplies the Android side of the shared pending-action handling: a new notification builder, a
 * localized title built from the number of pending actions, and the launch of the pending-action
 * screen. The bus, admin and notification managers go straight to the base class; this class keeps
 * only the context and the string retriever for its own hooks.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.notification.NotificationMessageBuilder;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

/**
 * Tells the user of pending actions by a status-bar notification and opens the pending-action screen.
 */
public class AndroidPendingActionHandler extends BasePendingActionHandler {
    private final Context context;
    private final StringRetriever stringRetriever;

    @Inject
    public AndroidPendingActionHandler(final Context context,
                                       final MessageBus messageBus,
                                       final AdminModeManager adminModeManager,
                                       final DeviceAdministrationManager deviceAdministrationManager,
                                       final NotificationMessageManager notificationMessageManager,
                                       final StringRetriever stringRetriever) {
        super(messageBus, adminModeManager, deviceAdministrationManager, notificationMessageManager);
        this.context = context;
        this.stringRetriever = stringRetriever;
    }

    @Override
    public void showPendingActionActivity() {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that may not be an
        // activity; FLAG_ACTIVITY_CLEAR_TOP brings an already open pending-action screen forward
        // instead of stacking a second copy.
        context.startActivity(new Intent(context, PendingActionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected NotificationMessageBuilder getNotificationBuilder() {
        // A new builder on each call, so no settings from one notification carry into the next.
        return new NotificationMessageBuilder();
    }

    @Override
    protected String getNotificationTitle(final int pendingActionsSize) {
        // The count fills the system string, so three pending actions give the title formatted for
        // 3.
        return stringRetriever.getSystemString(SystemString.PENDING_ACTIONS_NOTIFICATION_TITLE, pendingActionsSize);
    }
}
