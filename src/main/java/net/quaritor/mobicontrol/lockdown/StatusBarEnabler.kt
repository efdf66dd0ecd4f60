package net.quaritor.mobicontrol.lockdown

/**
 * Interface to include flows for Disabling/Enabling of StatusBar from MC Agent
 */
interface StatusBarEnabler {
    /**
     * Neither call returns a result.
     */
    fun disable()
    fun enable()
}
