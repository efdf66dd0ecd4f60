/*
 * Base for notification managers that holds the pending action manager, rejects a null one at
 * construction, and returns it through a protected getter.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

public class BaseNotificationManager {
    private final PendingActionManager pendingActionManager;

    @Inject
    public BaseNotificationManager(final PendingActionManager pendingActionManager) {
        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        this.pendingActionManager = pendingActionManager;
    }

    protected PendingActionManager getPendingActionManager() {
        return pendingActionManager;
    }
}
