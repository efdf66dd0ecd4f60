/*
 * Message bus listener that drives the pending action UI. Startup and provisioning-complete
 * messages show the activity if the manager says UI is required. Agent wipe deletes every action.
 * Feature rollback cancels the notification, while feature apply shows the activity. An added
 * action refreshes the notification and shows the activity at most once per 100 ms window. It also
 * picks the first immediate action, skipping one device admin item when a silent admin setup is
 * flagged.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.InjectorUtils;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscribe({
        @To(Messages.Destinations.LIFECYCLE_POST_STARTUP),
        @To(Messages.Destinations.AGENT_WIPE),
        @To("net.quaritor.mobicontrol.lockdown"),
        @To(Messages.Destinations.FEATURE),
        @To(Destinations.PENDING_ACTION_ADDED),
        @To(value = Messages.Destinations.AFW_PROVISIONING_COMPLETE)
})
public class PendingActionProcessor implements MessageListener {
    // Milliseconds during which a further added action does not reopen the activity.
    private static final long PENDING_ACTIVITY_DISPLAY_DELAY = 100L;
    private static final int INDEX0 = 0;
    private static final int INDEX1 = 1;
    private static final int ONE_ITEM = 1;

    private final static  Logger LOGGER = LoggerFactory.getLogger(PendingActionProcessor.class);

    private final PendingActionManager pendingActionManager;
    private final TimeOutFactory timeOutFactory;
    // Null until the first added action opens the activity; it is replaced each time the activity
    // is shown again.
    private TimeOutFactory.TimeOut latestTimeOut;
    // Set from outside through setSilentAdminScheduledFlag, and cleared by shouldIgnore after it
    // skips one device admin item.
    private boolean silentAdminIsScheduled;

    @Inject
    PendingActionProcessor(final PendingActionManager pendingActionManager, final TimeOutFactory timeOutFactory) {
        this.pendingActionManager = pendingActionManager;
        this.timeOutFactory = timeOutFactory;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        LOGGER.debug("- begin - message: {}", message);
        if (message.isSameDestination(Messages.Destinations.LIFECYCLE_POST_STARTUP) || message.isSameDestination(Messages.Destinations.AFW_PROVISIONING_COMPLETE)) {
            handleStartup();
        } else if (message.isSameDestination(Messages.Destinations.AGENT_WIPE)) {
            pendingActionManager.deleteAll();
        } else if (message.isSameDestination(Messages.Destinations.FEATURE)) {
            handleFeature(message);
        } else if (message.isSameDestination(Destinations.PENDING_ACTION_ADDED)) {
            handleActionAdded();
        }
        LOGGER.debug("- end");
    }

    void handleStartup() {
       // The manager call is deferred into the getInjectorAsync callback; the injector passed to
       // it is not used.
       InjectorUtils.getInjectorAsync((injector) -> {
            pendingActionManager.showActivityIfUiRequired();
        });
    }

    private void handleFeature(final Message message) {
        if (message.isSameAction("rollback")) {
            cancelInternal();
        } else if (message.isSameAction("apply")) {
            handleApplyAction();
        }
    }

    /**
     * Handle of apply action
     *
     */
    void handleApplyAction() {
        pendingActionManager.showActivityIfUiRequired();
    }

    private void handleActionAdded() {
        // The notification is refreshed for every added action, even when the activity display is
        // skipped below.
        pendingActionManager.refreshNotificationStatus(false);

        LOGGER.debug("Got new action");
        // Example: a second action 40 ms after the first finds an unexpired timeout and returns
        // early. One arriving after 150 ms shows the activity and starts a new 100 ms window.
        if (latestTimeOut != null && !latestTimeOut.hasExpired()) {
            LOGGER.debug("Activity was just shown");
            return;
        }

        pendingActionManager.showPendingActionActivity();
        latestTimeOut = timeOutFactory.getTimeOutWithMilliseconds(PENDING_ACTIVITY_DISPLAY_DELAY);
    }

    void cancelInternal() {
        pendingActionManager.cancelPendingActionNotification();
    }

    /**
     * Get first available immediate action item.
     *
     * @return The immediate action item. Returns absent if no action is
     * available.
     */
    protected Optional<PendingAction> getFirstImmediateActionItem() {
        List<PendingAction> pendingActionItems = pendingActionManager.getImmediateActionItems();
        if (pendingActionItems.isEmpty()) {
            return Optional.absent();
        }

        // Only the second item is tried as a fallback. With [device admin, X] and the flag set,
        // the result is X; a lone device admin item gives absent. Because the flag is cleared
        // here, the next call returns the device admin item.
        PendingAction pendingAction = pendingActionItems.get(INDEX0);
        if (shouldIgnore(pendingAction)) {
            if (pendingActionItems.size() <= ONE_ITEM) {
                return Optional.absent();
            }
            else {
                pendingAction = pendingActionItems.get(INDEX1);
            }
        }
        return Optional.of(pendingAction);
    }

    private boolean shouldIgnore(final PendingAction pendingAction) {
        final boolean shouldIgnore;
        if (pendingAction.getType() == PendingActionType.DEVICE_ADMIN && silentAdminIsScheduled) {
            LOGGER.warn("ignore device admin popup once since already scheduled silently on startup");
            setSilentAdminScheduledFlag(false);
            shouldIgnore = true;
        } else {
            shouldIgnore = false;
        }
        return shouldIgnore;
    }

    public void setSilentAdminScheduledFlag(final boolean isSet) {
        silentAdminIsScheduled = isSet;
    }
}
