package net.quaritor.mobicontrol.device

import android.content.Context
import android.os.PowerManager
import com.google.inject.Inject

/**
 * Android's PowerManager tells whether the screen is on for the user.
 */
class AndroidInteractivityManager @Inject constructor(context: Context) : InteractivityManager {
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    override val isInteractive: Boolean
        get() = powerManager.isInteractive
}
