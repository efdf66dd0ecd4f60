/*
 * Exposes a display's size, color depth, identifier and rotation as integers.
 */
package net.quaritor.mobicontrol.display

interface SotiDisplay {
    fun getWidth(): Int

    fun getHeight(): Int

    fun getBitsPerPixel(): Int

    fun getDisplayId(): Int

    fun getRotation(): Int
}
