package net.quaritor.mobicontrol.deviceinactivity

import net.quaritor.mobicontrol.deviceinactivity.models.DeviceInactivityScript

/**
 * Interface to define methods relational to script base additional functionality in device inactivity
 */
interface DeviceInactivityScriptHandler {
    /**
     * Takes a MutableList, so an implementation may change the caller's list.
     */
    fun processScripts(scriptList: MutableList<DeviceInactivityScript>)
}
