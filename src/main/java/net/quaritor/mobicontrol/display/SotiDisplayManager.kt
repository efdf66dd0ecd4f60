/*
 * Supplies the default display through the SotiDisplay abstraction.
 */
package net.quaritor.mobicontrol.display

interface SotiDisplayManager {

    fun getDefaultDisplay(): SotiDisplay
}
