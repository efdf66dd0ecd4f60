/*
 * Keeps at most one broadcast receiver registered on the injected context for the requested screen
 * actions. Each matching broadcast is mapped back to its action and passed to the callback.
 * Registering again first removes the earlier receiver, and both calls are synchronized on the
 * adapter.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import javax.inject.Inject
import net.quaritor.mobicontrol.ui.BroadcastAction
import net.quaritor.mobicontrol.ui.BroadcastReceiverAdapter

/**
 * Registers one receiver on the application context for the screen broadcasts and hands their actions on.
 */
class ContextBroadcastReceiverAdapter @Inject constructor(private val context: Context) : BroadcastReceiverAdapter {

    private var receiver: BroadcastReceiver? = null

    @Synchronized
    override fun register(processAction: (BroadcastAction) -> Unit, vararg actions: BroadcastAction) {
        // Drops any earlier receiver, so a second register doesn't leave two active.
        unregister()
        val filter = IntentFilter()
        actions.forEach { filter.addAction(toIntentAction(it)) }
        val newReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // An intent whose action maps to none of the requested actions is ignored.
                actions.find { toIntentAction(it) == intent.action }?.let(processAction)
            }
        }
        context.registerReceiver(newReceiver, filter)
        receiver = newReceiver
    }

    @Synchronized
    override fun unregister() {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }

    private fun toIntentAction(action: BroadcastAction): String = when (action) {
        BroadcastAction.ACTION_SCREEN_OFF -> Intent.ACTION_SCREEN_OFF
        BroadcastAction.ACTION_SCREEN_ON -> Intent.ACTION_SCREEN_ON
    }
}
