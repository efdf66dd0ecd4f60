/*
 * Runs "resetpassword" and "unlock" through the script executor as device owner. A listener on the
 * reset-password channel of the message bus collects the action of each message. The shadow
 * DevicePolicyManager reports the last password set. The outcomes arrive after execute returns, so
 * the counts are awaited with waitFor.
 */
package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "resetpassword" and "unlock" reset the pass code with the device's reset token and announce the outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class ResetPasswordFromStartTest {
    @Test
    public void resetPasswordSetsThePassCodeAndUnlockClearsIt() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        final ComponentName admin = new ComponentName(app, AgentDeviceAdminReceiver.class);
        final ShadowDevicePolicyManager devicePolicyManager =
                Shadows.shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        AgentTestSupport.becomeDeviceOwner(app);
        // A copy-on-write list, because the listener may add to it from another thread while the
        // test reads it.
        final List<String> outcomes = new CopyOnWriteArrayList<>();
        // Stores only each message's action, such as "success".
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.auth.RESET_PASSWORD",
                message -> outcomes.add(message.getAction()));
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        // Without a pass code on the device its reset token is taken at once.
        assertEquals(ScriptResult.OK, executor.execute("resetpassword -bypass_lock_screen 1234"));
        // Each command is expected to add exactly one outcome, so the count tells the two results
        // apart.
        waitFor(() -> outcomes.size() == 1);
        assertEquals("success", outcomes.get(0));
        // The shadow keeps the last password passed to it, here the one given on the command line.
        assertEquals("1234", devicePolicyManager.getLastSetPassword());

        assertEquals(ScriptResult.OK, executor.execute("unlock"));
        waitFor(() -> outcomes.size() == 2);
        assertEquals("success", outcomes.get(1));
        // unlock resets the pass code to the empty string.
        assertEquals("", devicePolicyManager.getLastSetPassword());
    }
}
