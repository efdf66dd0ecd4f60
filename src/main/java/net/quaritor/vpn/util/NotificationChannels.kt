package net.quaritor.vpn.util

import android.app.NotificationChannel

/**
 * NotificationChannel exists only from API 26. Callers must check the SDK level before calling create.
 */
object NotificationChannels {
  @JvmStatic
  fun create(id: String, name: CharSequence, importance: Int): NotificationChannel {
    return NotificationChannel(id, name, importance)
  }

}
