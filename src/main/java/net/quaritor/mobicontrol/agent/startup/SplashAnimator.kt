package net.quaritor.mobicontrol.agent.startup

/**
 * Animates a loading icon (like a progress spinner) during startup.
 */
interface SplashAnimator {

    /**
     * Animate UI component
     */
    suspend fun animateUi()

    /**
     * Stop animating the UI component.
     */
    fun stopAnimate()

}
