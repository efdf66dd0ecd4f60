/*
 * Pending action of type DEVICE_ADMIN whose title and description are the
 * PENDING_DEVICE_ADMIN_POLICY system strings, fetched through StringRetriever once when it is
 * constructed.
 */
package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

public class DeviceAdminPendingAction extends PendingAction {
  public DeviceAdminPendingAction(StringRetriever stringRetriever) {
    super(PendingActionType.DEVICE_ADMIN,
            stringRetriever.getSystemString(SystemString.PENDING_DEVICE_ADMIN_POLICY),
            stringRetriever.getSystemString(SystemString.PENDING_DEVICE_ADMIN_POLICY_DESCR));
  }
}
