/*
 * Keeps the device admin pending action in step with bus messages. When enabling device admin is
 * canceled, a new DeviceAdminPendingAction is added; when it is enabled, every pending action of
 * type DEVICE_ADMIN is deleted.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.strings.StringRetriever;

@Subscriber
public class DeviceAdminNotificationManager extends BaseNotificationManager implements AdminNotificationManager {
  private final StringRetriever stringRetriever;

  @Inject
  public DeviceAdminNotificationManager(StringRetriever stringRetriever, PendingActionManager pendingActionManager) {
    super(pendingActionManager);
    this.stringRetriever = stringRetriever;
  }

  @Override
  @Subscribe(@To("net.quaritor.mobicontrol.admin.onEnableCanceled"))
  public void addNotification() {
    // Each call builds a new action whose strings are looked up again.
    PendingAction pendingAction = createPendingAction(stringRetriever);
    getPendingActionManager().add(pendingAction);
  }

  @Override
  @Subscribe(@To("net.quaritor.mobicontrol.admin.onEnabled"))
  public void removeNotification() {
    // Deleting by type clears all DEVICE_ADMIN actions, however many were added.
    getPendingActionManager().deleteByType(PendingActionType.DEVICE_ADMIN);
  }

  private static PendingAction createPendingAction(final StringRetriever stringRetriever) {
    return new DeviceAdminPendingAction(stringRetriever);
  }
}
