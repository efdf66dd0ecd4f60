/*
 * Shows short toast messages for restrictions, dropping a repeat of the last shown message that
 * arrives within the redundancy timeout.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.toast.ToastManager;

@Singleton
public class FeatureToaster {

    //Timeout after which the toast will be show even if it is redundant.
    static final int TOAST_REDUNDANCY_TIMEOUT = 2000;

    private final ToastManager toastManager;

    private String previous;
    private long previousTime;

    @Inject
    public FeatureToaster(final ToastManager manager) {
        toastManager = manager;
        previousTime = System.currentTimeMillis();
    }

    public synchronized void showRestrictionMessage(final String message) {
        // Example: the same text arriving 1500 ms after it was last shown is skipped; at 2500 ms
        // it is shown and restarts the timer.
        if (isDuplicate(message)) {
            return;
        }
        toastManager.showWithShort(message);
        previous = message;
        previousTime = System.currentTimeMillis();
    }

    public String getPreviousToastMessage() {
        return previous == null ? "" : previous;
    }

    private boolean isDuplicate(final String message) {
        // On the first call previous is null, so no message counts as a duplicate; a null message
        // would throw here.
        return message.equals(previous) && (System.currentTimeMillis() - previousTime) < TOAST_REDUNDANCY_TIMEOUT;
    }
}
