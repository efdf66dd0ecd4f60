/*
 * Adds to SotiDisplayManager a list of displays, a getter for the active display id, and two
 * setters for it.
 */
package net.quaritor.remotecontrol

import net.quaritor.mobicontrol.display.SotiDisplay
import net.quaritor.mobicontrol.display.SotiDisplayManager

interface RcDisplayManager : SotiDisplayManager {

    fun getDisplays(): List<SotiDisplay>

    fun getActiveDisplayId(): Int

    fun setActiveDisplayId(displayId: Int)

    fun setActiveDisplay(displayId: Int): Boolean
}
