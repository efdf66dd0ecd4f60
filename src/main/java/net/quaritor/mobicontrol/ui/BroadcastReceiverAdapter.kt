package net.quaritor.mobicontrol.ui

/**
 * Broadcast receiver adapter for Android API, to not use API directly and help with unit testing.
 */
interface BroadcastReceiverAdapter {

    /**
     * Registering broadcast receiver for specific list of action.
     *
     * @param processAction
     *
     * callback function to call back when user receive any action. User can identify broadcast on the
     * basis of actions. Callback function should be method defined here in order prevent usage of API directly
     *
     * @param actions
     *
     * list of action on which broadcast needs to be registered.
     */
    fun register(processAction: (BroadcastAction) -> Unit, vararg actions: BroadcastAction): Unit

    /**
     * Un-register MobiControl broadcast receiver. In order to unregister it needs to be registered
     * from one of the register function.
     */
    fun unregister()
}
