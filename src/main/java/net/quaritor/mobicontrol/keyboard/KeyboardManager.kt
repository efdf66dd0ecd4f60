/*
 * Abstracts setting the preferred keyboard by package name and reports success.
 */
package net.quaritor.mobicontrol.keyboard

interface KeyboardManager {
    fun setKeyboard(packageName: String): Boolean
}
