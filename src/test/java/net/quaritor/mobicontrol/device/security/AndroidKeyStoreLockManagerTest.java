/*
 * Checks that AndroidKeyStoreLockManager derives the key store's state from the keyguard and
 * manages one unlock-request notification. With no secure lock screen the state is UNINITIALIZED,
 * and a secure, locked device gives LOCKED. An unlock request posts a notification, a repeated
 * request posts it again after it was cancelled, and cancelUnlock withdraws it once the device is
 * unlocked.
 */
package net.quaritor.mobicontrol.device.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeyStoreLockManagerTest {

    @Test
    public void stateFollowsLockScreenAndUnlockRequestIsWithdrawn() {
        final Application app = RuntimeEnvironment.getApplication();
        final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final AndroidKeyStoreLockManager manager = new AndroidKeyStoreLockManager(app);

        shadowOf(keyguard).setIsDeviceSecure(false);
        assertEquals(KeyStoreState.UNINITIALIZED, manager.getKeyStoreState());

        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsDeviceLocked(true);
        assertEquals(KeyStoreState.LOCKED, manager.getKeyStoreState());
        assertFalse(manager.isKeyStoreUnlocked());

        manager.requestUnlock(false);
        // One notification after the first request.
        assertEquals(1, shadowOf(notifications).size());
        // the user dismissed the request: it is shown again
        notifications.cancel(AndroidKeyStoreLockManager.NOTIFICATION_ID);
        manager.requestUnlock(false);
        // Still one, not two: the second request posts the cancelled notification once more.
        assertEquals(1, shadowOf(notifications).size());

        shadowOf(keyguard).setIsDeviceLocked(false);
        // Unlocking the keyguard alone makes isKeyStoreUnlocked true, with no call on the manager.
        assertTrue(manager.isKeyStoreUnlocked());
        manager.cancelUnlock();
        assertEquals(0, shadowOf(notifications).size());
    }
}
