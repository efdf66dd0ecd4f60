/*
 * Turns NotificationMessage values into platform notifications and posts, replaces or cancels them
 * by id through the system NotificationManager, which is fetched once in the constructor. Both
 * publish variants end in the three-argument one. That one makes sure the agent's channel exists,
 * builds the notification from the message's flags and posts it under the given id.
 */
package net.quaritor.mobicontrol.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * Publishes notification messages to the status bar through the platform's notification manager,
 * on one channel of the agent.
 */
public class AndroidNotificationMessageManager implements NotificationMessageManager {
    /**
     * Every notification goes to this one channel, and the channel's user-visible name is the
     * application label.
     */
    static final String CHANNEL_ID = "agent_messages";

    private final Context context;
    private final NotificationManager notificationManager;

    @Inject
    public AndroidNotificationMessageManager(final Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void publish(final int id, final NotificationMessage notification, final CharSequence tickerText) {
        // Cancelling first drops the old notification under the same id, so the new one is posted
        // fresh instead of updating the shown one in place.
        if (notification.isCancelPrevious()) {
            notificationManager.cancel(id);
        }
        // The channel is created on every publish, before the builder refers to it by id, with
        // default importance for the whole channel.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, applicationLabel(),
                NotificationManager.IMPORTANCE_DEFAULT));
        final Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon())
                .setContentTitle(notification.getTitleOrDefault(applicationLabel()))
                .setContentText(notification.getMessage())
                .setAutoCancel(notification.isAutoCancel())
                .setOngoing(notification.isOngoing())
                .setOnlyAlertOnce(notification.isOnlyAlertOnce())
                .setWhen(System.currentTimeMillis());
        if (tickerText != null) {
            builder.setTicker(tickerText);
        }
        if (notification.getBigMessage() != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(notification.getBigMessage()));
        }
        // The flags combine bitwise: sound and vibrate both set give DEFAULT_SOUND |
        // DEFAULT_VIBRATE, and neither set gives 0, so no default sound or vibration is used.
        int defaults = 0;
        if (notification.isSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (notification.shouldVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        notificationManager.notify(id, builder.build());
    }

    @Override
    public void publish(final NotificationMessage notification) {
        // The message text doubles as the ticker text, so the ticker is left unset only when the
        // message itself is null.
        publish(notification.getId(), notification, notification.getMessage());
    }

    @Override
    public void cancel(final int id) {
        notificationManager.cancel(id);
    }

    private String applicationLabel() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private int smallIcon() {
        final int icon = context.getApplicationInfo().icon;
        // An icon id of 0 means the application declares no icon. The platform chat icon stands
        // in, because a notification needs a small icon.
        return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
    }
}
