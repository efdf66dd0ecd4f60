/*
 * Declares a builder that turns a lockdown profile into menu markup and reports which kinds of
 * macros that markup uses, with fallback markup for an unconfigured screen.
 */
package net.quaritor.mobicontrol.lockdown.template

import net.quaritor.mobicontrol.lockdown.LockdownProfile

interface MenuMarkupBuilder {

    val customDataKeys: List<String>

    fun buildFromFile(profile: LockdownProfile, sendLockdownRefreshMessage: Boolean): String

    fun isDeviceMacroExists(): Boolean

    fun isSimStateMacroExists(): Boolean

    fun isNetworkMacroExists(): Boolean

    fun isDeviceLocationMacroExists(): Boolean

    companion object {
        /**
         * Constant markup that callers can show when no lockdown screen is configured.
         */
        const val ERROR_HTML = "<html><center><p>LockDown screen is not configured</p></html></center>"
    }
}
