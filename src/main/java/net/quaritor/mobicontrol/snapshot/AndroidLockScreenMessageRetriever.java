/*
 * Returns the lock screen text that the device owner set, read through the device policy service.
 * Both a missing service and an unset message become an empty string.
 */
package net.quaritor.mobicontrol.snapshot;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * The message the device owner shows on the lock screen; empty when none is set.
 */
public class AndroidLockScreenMessageRetriever implements LockScreenMessageRetriever {
    private final Context context;

    @Inject
    public AndroidLockScreenMessageRetriever(final Context context) {
        this.context = context;
    }

    @Override
    public String getLockScreenMessage() {
        // getSystemService can return null, for example where the device policy feature is absent,
        // so the null check below keeps the call from failing.
        final DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final CharSequence message = manager == null ? null : manager.getDeviceOwnerLockScreenInfo();
        // Callers get a plain String and never null, so they can write it without a check.
        return message == null ? "" : message.toString();
    }
}
