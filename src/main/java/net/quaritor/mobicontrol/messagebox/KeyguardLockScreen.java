/*
 * Answers the LockScreen question from the Android keyguard service, which is looked up once from
 * the injected Context at construction.
 */
package net.quaritor.mobicontrol.messagebox;

import android.app.KeyguardManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.LockScreen;

/**
 * Reads the lock state from the keyguard.
 */
public class KeyguardLockScreen implements LockScreen {
    private final KeyguardManager keyguardManager;

    @Inject
    public KeyguardLockScreen(final Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public boolean isUnlocked() {
        // Unlocked means the keyguard is not locked, so a showing keyguard counts as locked even
        // without a secure lock.
        return !keyguardManager.isKeyguardLocked();
    }
}
