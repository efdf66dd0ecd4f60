/*
 * Posts and removes the two notifications that ask the user to grant VPN consent or location
 * access for the Wi-Fi name. Each has a fixed id, so posting again replaces the earlier one, and
 * removing cancels it by that same id. The channel is created in init, so it exists before any
 * show call posts to it. Tapping a notification opens MainActivity with an action that tells it
 * which request dialog to show.
 */
package net.quaritor.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import net.quaritor.vpn.ui.MainActivity
import net.quaritor.vpn.ui.REQUEST_SSID_PERMISSION_DIALOG_ACTION
import net.quaritor.vpn.ui.REQUEST_VPN_PERMISSION_DIALOG_ACTION

/**
 * Notifications that ask the user for what only the user can grant: VPN consent and location
 * access for the Wi-Fi name. Tapping one opens MainActivity with the matching request action.
 */
class AppNotificationManager(private val context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Creating a channel whose id already exists updates its name instead of adding a second
     * channel, so building this class more than once leaves a single channel.
     */
    init {
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.vpn_notification_channel_name), NotificationManager.IMPORTANCE_HIGH)
        )
    }

    fun showVpnPermissionRequestNotification() =
        show(VPN_PERMISSION_NOTIFICATION_ID, R.string.vpn_permission_request, REQUEST_VPN_PERMISSION_DIALOG_ACTION)

    fun removeVpnPermissionRequestNotification() = notificationManager.cancel(VPN_PERMISSION_NOTIFICATION_ID)

    fun showSsidPermissionRequestNotification() =
        show(SSID_PERMISSION_NOTIFICATION_ID, R.string.ssid_permission_request, REQUEST_SSID_PERMISSION_DIALOG_ACTION)

    fun removeSsidPermissionRequestNotification() = notificationManager.cancel(SSID_PERMISSION_NOTIFICATION_ID)

    private fun show(id: Int, text: Int, action: String) {
        val intent = Intent(context, MainActivity::class.java)
            .setAction(action)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The notification id doubles as the request code, so the two notifications keep separate
        // PendingIntents. FLAG_UPDATE_CURRENT swaps in the new intent when one with the same code
        // already exists.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_vpn)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(text))
            .setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(text)))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        notificationManager.notify(id, notification)
    }

    private companion object {
        const val CHANNEL_ID = "vpn_notifications"
        const val VPN_PERMISSION_NOTIFICATION_ID = 1
        const val SSID_PERMISSION_NOTIFICATION_ID = 2
    }
}
