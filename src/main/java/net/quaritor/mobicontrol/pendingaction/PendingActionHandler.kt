package net.quaritor.mobicontrol.pendingaction

/**
 * Interface providing means to perform various actions related to pending actions.
 */
interface PendingActionHandler {
    /**
     * Show a notification that alerts the user about pending actions.
     * @param pendingActions The pending list of actions that requires action from agent.
     * @param shouldBuzz A lambda that evaluates whether a notification should
     * make a sound or not.
     * @param refreshing Whether the existing notification is being refreshed.
     */
    fun showPendingActionNotification(pendingActions: List<PendingAction>,
                                      shouldBuzz: (PendingAction) -> Boolean, refreshing: Boolean)

    /**
     * Cancels a notification that alerts the user.
     */
    fun cancelPendingActionNotification()

    /**
     * Shows the Pending Action activity.
     */
    fun showPendingActionActivity()
}
