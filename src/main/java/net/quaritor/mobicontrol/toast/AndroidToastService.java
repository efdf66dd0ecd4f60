/*
 * Shows toasts by posting them to a Handler on the main looper, so any thread can request one. Bus
 * messages sent to TOAST are turned into ToastMessages by fromMessage and then take the normal
 * showToast path. showToast checks the enabled flag when it is called, not when the toast appears,
 * so a toast posted before disable still shows. forceShowToast skips the check.
 */
package net.quaritor.mobicontrol.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.resources.ResourceStringMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows toasts on the main thread; also shows the toasts sent on the bus as TOAST messages. While
 * disabled, only forced toasts appear.
 */
@Subscriber
@Singleton
public class AndroidToastService implements ToastService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidToastService.class);

    private final Context context;
    private final ResourceStringMap resources;
    /**
     * Bound to the main looper, so display runs on the UI thread whatever thread posts the toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because enable and disable can run on threads other than those calling showToast.
     */
    private volatile boolean enabled = true;

    @Inject
    public AndroidToastService(final Context context, final ResourceStringMap resources) {
        this.context = context;
        this.resources = resources;
    }

    @Subscribe(@To(Messages.TOAST))
    public void onToastMessage(final Message message) {
        showToast(ToastMessage.fromMessage(message));
    }

    @Override
    public void showToast(final ToastMessage message) {
        showToast(message, 0);
    }

    @Override
    public void showToast(final ToastMessage message, final int delay) {
        if (!enabled) {
            LOGGER.debug("Toasts are disabled, not showing {}", message);
            return;
        }
        // The delay is a Handler delay in milliseconds; with 0 the toast is shown on the next turn
        // of the main loop.
        handler.postDelayed(() -> display(message), delay);
    }

    @Override
    public void forceShowToast(final ToastMessage message) {
        handler.post(() -> display(message));
    }

    @Override
    public void disable() {
        enabled = false;
    }

    @Override
    public void enable() {
        enabled = true;
    }

    private void display(final ToastMessage message) {
        // The text is resolved against the resource strings only at display time. When it is
        // absent, nothing is shown.
        final Optional<String> text = message.getMessage(resources);
        if (text.isPresent()) {
            // The duration is taken from the message's delay field: only the LENGTH_LONG value
            // gives a long toast, and any other value gives a short one.
            final int duration = message.getDelay() == ToastMessage.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast.makeText(context, text.get(), duration).show();
        }
    }
}
