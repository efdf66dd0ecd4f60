/*
 * Reports the credential storage state from KeyguardManager and asks the user to unlock it through
 * a high-importance notification. requestUnlock and cancelUnlock share the requested flag under
 * this object's monitor. A pending request therefore suppresses duplicates until it is cancelled
 * or forced, or until its notification is no longer showing. Every request uses the same
 * notification id, so a new one replaces the previous one.
 */
package net.quaritor.mobicontrol.device.security;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.admin.DevicePolicyManager;
import android.service.notification.StatusBarNotification;

import com.google.inject.Inject;

/**
 * Credential storage follows the lock screen: it is usable when a secure lock screen is set and the
 * device is unlocked. An unlock request is a notification that opens the screen-lock settings (or the
 * lock screen when one is already set).
 */
public class AndroidKeyStoreLockManager implements KeyStoreLockManager {
    static final String CHANNEL_ID = "credential_storage";
    /**
     * One fixed id ties posting, cancelling and the shown check to the same notification.
     */
    static final int NOTIFICATION_ID = 0x4b53;

    private final Context context;
    private final KeyguardManager keyguardManager;
    private final NotificationManager notificationManager;
    /**
     * True from a successful post until cancelUnlock; read and written only inside the
     * synchronized methods.
     */
    private boolean requested;

    @Inject
    public AndroidKeyStoreLockManager(final Context context) {
        this.context = context;
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public KeyStoreState getKeyStoreState() {
        // Without a secure lock screen credential the storage cannot be locked, so LOCKED is never
        // reported here.
        if (!keyguardManager.isDeviceSecure()) {
            return KeyStoreState.UNINITIALIZED;
        }
        return keyguardManager.isDeviceLocked() ? KeyStoreState.LOCKED : KeyStoreState.USABLE;
    }

    @Override
    public boolean isKeyStoreUnlocked() {
        return getKeyStoreState() == KeyStoreState.USABLE;
    }

    @Override
    public synchronized void requestUnlock(final boolean force) {
        // A request is skipped only when all three conditions hold. If the user dismissed the
        // notification or tapped it, which auto-cancels it, the notification is no longer shown
        // and a new one is posted.
        if (requested && !force && isNotificationShown()) {
            return;
        }
        // With no credential set, the notification leads to the screen that sets a new password;
        // otherwise it leads to the screen that confirms the existing credential.
        final Intent intent = getKeyStoreState() == KeyStoreState.UNINITIALIZED
                ? new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
                : keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        // KeyguardManager returns null when the device has no secure lock, for example when the
        // lock is removed between the two checks. Nothing is then posted and requested stays as it
        // was.
        if (intent == null) {
            return;
        }
        // The activity is started from a notification, outside any task of the agent, so it needs
        // a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Creating the channel on every request does no harm: an existing channel keeps its
        // importance and the user's settings.
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Credential storage", NotificationManager.IMPORTANCE_HIGH));
        final Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle("Credential storage")
                .setContentText("Unlock the device so that certificates and VPN profiles can be installed")
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        // Set only after the notification is posted, so the early returns above never mark a
        // request as made.
        requested = true;
    }

    @Override
    public synchronized void cancelUnlock() {
        notificationManager.cancel(NOTIFICATION_ID);
        requested = false;
    }

    private boolean isNotificationShown() {
        for (final StatusBarNotification active : notificationManager.getActiveNotifications()) {
            if (active.getId() == NOTIFICATION_ID) {
                return true;
            }
        }
        return false;
    }
}
