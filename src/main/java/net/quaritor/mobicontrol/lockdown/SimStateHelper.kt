/*
 * Declares a check whether a bus message signals a SIM insertion or removal.
 */
package net.quaritor.mobicontrol.lockdown

import net.quaritor.mobicontrol.messagebus.Message

interface SimStateHelper {
    fun isSimInsertedOrRemoved(message: Message): Boolean
}
