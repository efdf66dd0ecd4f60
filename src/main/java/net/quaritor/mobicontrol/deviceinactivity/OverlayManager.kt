/*
 * Contract for showing or hiding an overlay; implementations decide its content.
 */
package net.quaritor.mobicontrol.deviceinactivity

interface OverlayManager {
    fun show()
    fun hide()
}
