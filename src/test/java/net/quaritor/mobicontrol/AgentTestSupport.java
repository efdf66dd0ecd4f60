package net.quaritor.mobicontrol;

import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Steps shared by the tests that run through the started agent.
 */
public final class AgentTestSupport {
    private AgentTestSupport() {
    }

    /**
     * Makes the agent the device owner and waits until its admin context is active: the admin receiver hands the
     * enable to the injector's thread, behind whatever the start still has queued there.
     */
    public static void becomeDeviceOwner(final MobiControlApplication app) throws InterruptedException {
        Shadows.shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setDeviceOwner(new ComponentName(app, AgentDeviceAdminReceiver.class));
        new AgentDeviceAdminReceiver().onEnabled(app, new Intent());
        final AdminContext adminContext = app.getInjector().getInstance(AdminContext.class);
        waitFor(adminContext::isAdminActive);
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 seconds, and fails if it never does.
     */
    public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
