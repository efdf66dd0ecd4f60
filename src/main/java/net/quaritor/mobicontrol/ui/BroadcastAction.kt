package net.quaritor.mobicontrol.ui

/**
 * Enum represents possible BroadcastReceiver actions.
 */
enum class BroadcastAction {
    /**
     * Broadcast Action: The screen has been turned off.
     */
    ACTION_SCREEN_OFF,

    /**
     * Broadcast Action: The screen has been turned on.
     */
    ACTION_SCREEN_ON
}
