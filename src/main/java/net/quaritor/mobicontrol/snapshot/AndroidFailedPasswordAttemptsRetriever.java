package net.quaritor.mobicontrol.snapshot;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the device's current failed-unlock count from {@link DevicePolicyManager}. That count drops to zero on
 * a successful unlock, so attempts are added up from the count last seen: a count lower than the last one
 * means the device was unlocked in between and all of it is new.
 */
@Singleton
public class AndroidFailedPasswordAttemptsRetriever implements FailedPasswordAttemptsRetriever {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidFailedPasswordAttemptsRetriever.class);

    private final Context context;
    private int lastSeen;

    @Inject
    public AndroidFailedPasswordAttemptsRetriever(final Context context) {
        this.context = context;
    }

    @Override
    public synchronized int getAndResetCumulativeFailedPasswordAttempts() {
        final int current = readCurrent();
        final int attempts = current >= lastSeen ? current - lastSeen : current;
        lastSeen = current;
        return attempts;
    }

    private int readCurrent() {
        try {
            final DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return manager == null ? 0 : manager.getCurrentFailedPasswordAttempts();
        } catch (SecurityException e) {
            LOGGER.warn("Failed password attempts not readable: {}", e.getMessage());
            return 0;
        }
    }
}
