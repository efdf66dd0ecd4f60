package net.quaritor.mobicontrol.ui

/**
 * Class to represent screens of mobicontrol and navigate from one screen to another.
 */
interface UiNavigator {

    /**
     * Start the screen based on given screen object and flag passed as argument.
     *
     * @param screen - name of the screen
     * @param flags  - additional flags passed to intent to call subsequent actions based on flags set.
     */
    fun startScreen(screen: Screen, vararg flags: Flag): Unit

    /**
     * Returns class type of the Screen passed as parameter.
     *
     * @param screen - name of the screen
     * @return - returns class of the corresponding screen object passed.
     */
    fun getClassForScreen(screen: Screen): Class<*>

    /**
     * Provides screen name where we have to navigate.
     */
    enum class Screen {
        // getClassForScreen returns a non-null class for every constant, so each implementation
        // has to map any screen added here.
        MAIN,
        PENDING_ACTIONS,
        KIOSK,
        SHARED_DEVICE,
        KEY_STORE_UNLOCK,
        LOCKDOWN_PENDING_ACTION,
        FAKE_HOME,
        ACTIVATE_ADMIN,
        DEVICE_PASSWORD_DIALOG,
        INSTALL_DIALOG,
        TERMS_AND_CONDITIONS,
        GENERIC_APP_INSTALLATION,
        MXMF_SPLASH,
        SHARED_DEVICE_SESSION_PIN
    }

    /**
     * Provides flags that can be used by user while navigating.
     */
    enum class Flag {
        /**
         * startScreen takes these as a vararg, so several can be combined in one call and passing
         * none is allowed.
         */
        ACTIVITY_NEW_TASK,
        ACTIVITY_CLEAR_TOP,
        ACTIVITY_MULTIPLE_TASK,
        ACTIVITY_NO_ANIMATION
    }
}
