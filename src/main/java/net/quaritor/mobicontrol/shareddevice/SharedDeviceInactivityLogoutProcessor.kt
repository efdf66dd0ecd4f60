/*
 * Starts an inactivity logout timer when the screen goes off while a user is logged in, and
 * cancels it when the screen comes on. When the timer expires, it asks SharedDeviceLogoutHelper to
 * send a logout with the inactivity reason. Screen-off broadcasts and the post-startup lifecycle
 * message both go through handleScreenOffInternal, which reads the timer length in minutes from
 * SharedDeviceSettingsStorage. Every subscribed handler and onTimeout is synchronized on the
 * instance, so a cancel, a start and a timeout callback never run at the same time.
 */
package net.quaritor.mobicontrol.shareddevice

import com.google.inject.Inject
import net.quaritor.mobicontrol.device.InteractivityManager
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.util.AlarmTimeout
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val LOGGER: Logger = LoggerFactory.getLogger(SharedDeviceInactivityLogoutProcessor::class.java)

@Subscriber
class SharedDeviceInactivityLogoutProcessor
@Inject
constructor(
    private val sharedDeviceManager: SharedDeviceManager,
    private val sharedDeviceStorage: SharedDeviceSettingsStorage,
    private val interactivityManager: InteractivityManager,
    private val alarmTimeout: AlarmTimeout,
    private val sharedDeviceLogoutHelper: SharedDeviceLogoutHelper
) : AlarmTimeout.Listener {

    @Synchronized
    override fun onTimeout() {
        // If the screen is on, don't try to logout and return
        if (interactivityManager.isInteractive) {
            LOGGER.error("screen is on: aborting logout")
        } else {
            sharedDeviceLogoutHelper.updateLogoutMessage(SharedDeviceLogoutHelper.SharedDeviceLogoutEvent.TIMEOUT_LOGOUT)
        }
    }

    @Subscribe(To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    @Synchronized
    fun handleLifecyclePostStartup() {
        // Covers startup while the screen is already off, which produces no SCREEN_OFF broadcast
        // to start the timer.
        if (!interactivityManager.isInteractive) {
            LOGGER.debug("screen already off")
            handleScreenOffInternal()
        }
    }

    @Subscribe(To("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"))
    @Synchronized
    fun handleScreenOff() {
        LOGGER.debug("screen turned off")
        handleScreenOffInternal()
    }

    @Subscribe(To("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_ON"))
    @Synchronized
    fun handleScreenOn() {
        LOGGER.debug("screen turned on")
        alarmTimeout.cancel(TIMER_ACTION)
    }

    private fun handleScreenOffInternal() {
        val timerMinutes = sharedDeviceStorage.inactivityLogoutTimer
        // Zero or negative minutes leave the timer off. For example, 5 minutes becomes 5 × 1000 ×
        // 60 = 300000 ms under TIMER_ACTION, the same action that handleScreenOn cancels.
        if (timerMinutes > 0 && sharedDeviceManager.isUserLoggedIn && !interactivityManager.isInteractive) {
            alarmTimeout.start(timerMinutes * MILLIS_PER_SECOND * SECONDS_PER_MINUTE, this, TIMER_ACTION)
            LOGGER.debug("started timer for {} min", timerMinutes)
        }
    }

    companion object {
        private const val MILLIS_PER_SECOND = 1000L
        private const val SECONDS_PER_MINUTE = 60L
        private const val TIMER_ACTION = "SHARED_DEVICE_INACTIVITY_LOGOUT"
    }
}
