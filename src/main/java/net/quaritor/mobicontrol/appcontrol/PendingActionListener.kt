/*
 * Callback with a single method, fired when an action is pending.
 */
package net.quaritor.mobicontrol.appcontrol

interface PendingActionListener {
    fun onPendingAction()
}
