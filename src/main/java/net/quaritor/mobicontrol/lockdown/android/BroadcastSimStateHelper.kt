package net.quaritor.mobicontrol.lockdown.android

import net.quaritor.mobicontrol.lockdown.SimStateHelper
import net.quaritor.mobicontrol.messagebus.Message
import javax.inject.Inject

/**
 * A SIM state broadcast means a SIM came or went unless it carries a state other than ABSENT or LOADED
 * (the intermediate states while a SIM is read).
 */
class BroadcastSimStateHelper @Inject constructor() : SimStateHelper {
    override fun isSimInsertedOrRemoved(message: Message): Boolean {
        val state = message.extraData?.getString(SIM_STATE) ?: return true
        return state == ABSENT || state == LOADED
    }

    companion object {
        const val SIM_STATE = "ss"
        private const val ABSENT = "ABSENT"
        private const val LOADED = "LOADED"
    }
}
