/*
 * Registers itself with the ContentResolver on the preferred-APN address and, on each change
 * callback, posts a message with the PREFER_APN_CHANGE destination to the bus. The registered
 * flag, guarded by the synchronized methods, makes register and unregister idempotent, so repeated
 * calls neither register twice nor unregister an observer that is not registered.
 */
package net.quaritor.mobicontrol.apn;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Watches the preferred APN and tells the bus when it changes, so ApnProcessor applies its APNs again.
 */
public class AndroidPreferApnSettingsChangeObserver extends ContentObserver implements PreferApnSettingsChangeObserver {
    static final String PREFER_APN_CHANGE = "net.quaritor.mobicontrol.settings.preferapn.change";

    private final Context context;
    private final MessageBus messageBus;
    private boolean registered;

    @Inject
    public AndroidPreferApnSettingsChangeObserver(final Context context, final MessageBus messageBus) {
        // Callbacks are delivered through the main thread's looper, so onChange runs on the main
        // thread.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.messageBus = messageBus;
    }

    @Override
    public synchronized void registerApnChangeObserver() {
        if (!registered) {
            // False for notifyForDescendants: only changes reported for this exact address trigger
            // onChange.
            context.getContentResolver().registerContentObserver(AndroidApnStorageProvider.PREFERRED_APN_URI, false, this);
            registered = true;
        }
    }

    @Override
    public synchronized void unregisterApnChangeObserver() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(this);
            registered = false;
        }
    }

    @Override
    public void onChange(final boolean selfChange) {
        messageBus.sendMessageSilently(Message.forDestination(PREFER_APN_CHANGE));
    }
}
