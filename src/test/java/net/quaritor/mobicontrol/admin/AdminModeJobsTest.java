/*
 * Runs device-owner jobs on the started agent. Before each test, the agent becomes device owner,
 * and the fields keep the injector, policy manager, admin component and settings. One test stores
 * a camera feature and a hashed admin password, then enters user mode. It then tries a wrong and a
 * right password, checking the failure counter and that the feature is rolled back. The other
 * stores password policy values, applies them through PasswordPolicyProcessor, and checks the
 * policy manager and the Snapshot passcode items. Policy effects are polled with waitFor, which
 * runs the main looper between checks.
 */
package net.quaritor.mobicontrol.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.script.command.ShaGenerator;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.snapshot.Snapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class AdminModeJobsTest {
    private Injector injector;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName admin;
    private SettingsStorage settings;

    @Before
    public void agentIsDeviceOwner() throws InterruptedException {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        injector = app.getInjector();
        devicePolicyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The same receiver component that becomeDeviceOwner registers, so policy queries by it
        // see the agent's own settings.
        admin = new ComponentName(app, AgentDeviceAdminReceiver.class);
        // Returns only once the admin context is active, so every test acts as device owner.
        AgentTestSupport.becomeDeviceOwner(app);
        settings = injector.getInstance(SettingsStorage.class);
    }

    @Test
    public void userModeAppliesFeaturesAndAdminPasswordRollsThemBack() throws Exception {
        // Stored before entering user mode, which is the step that applies it.
        settings.setValue(StorageKey.forSectionAndKey("DeviceFeature", "DisableCamera"), StorageValue.fromBoolean(true));
        // Stored as the SHA-1 hash that ShaGenerator makes of "secret", so the plain "secret"
        // given below matches and "wrong" does not.
        settings.setValue(AdminModeStorage.AUTH_ADMIN_PASSWORD, StorageValue.fromString(ShaGenerator.INSTANCE.generateSha1Hash("secret")));
        final AdminModeManager adminModeManager = injector.getInstance(AdminModeManager.class);

        adminModeManager.enterUserMode();
        waitFor(() -> devicePolicyManager.getCameraDisabled(admin));
        assertFalse(adminModeManager.isAdminMode());

        assertFalse(adminModeManager.tryEnterAdminMode("wrong", 1000L));
        // A single wrong attempt leaves the counter at one.
        assertEquals(1, injector.getInstance(AdminModeStorage.class).getAdminFailedPasswordAttempts());

        // The right password lifts the camera block, and the counter is expected back at zero.
        assertTrue(adminModeManager.tryEnterAdminMode("secret", 2000L));
        waitFor(() -> !devicePolicyManager.getCameraDisabled(admin));
        // The admin-mode flag is waited for as well, rather than asserted at return.
        waitFor(adminModeManager::isAdminMode);
        assertEquals(0, injector.getInstance(AdminModeStorage.class).getAdminFailedPasswordAttempts());
    }

    @Test
    public void passwordPolicyPayloadSetsQualityAndLengthAndTheSnapshotFollows() throws Exception {
        // The assertions below expect the stored quality 2 to come out as PASSWORD_QUALITY_NUMERIC
        // and length 6 as the minimum length.
        settings.setValue(StorageKey.forSectionAndKey("Auth", "PWQ"), StorageValue.fromInt(2));
        settings.setValue(StorageKey.forSectionAndKey("Auth", "PWML"), StorageValue.fromInt(6));

        injector.getInstance(PasswordPolicyProcessor.class).apply();

        // Only the length is polled, so the quality must be set no later than the length.
        waitFor(() -> devicePolicyManager.getPasswordMinimumLength(admin) == 6);
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, devicePolicyManager.getPasswordQuality(admin));

        // The snapshot's passcode items follow: the device's password falls short until it suffices.
        final Snapshot snapshot = injector.getInstance(Snapshot.class);
        // The defaults are the opposite of the expected value, so a missing item fails rather than
        // passing.
        assertFalse(snapshot.getSystemSnapshot().getBoolean("PasscodePresent", true));
        assertFalse(snapshot.getSystemSnapshot().getBoolean("PasscodeIsCompliantWithProfiles", true));
        // Once the shadow reports the active password as sufficient, both items read true, since
        // the snapshot is fetched again on each call.
        shadowOf(devicePolicyManager).setActivePasswordSufficient(true);
        assertTrue(snapshot.getSystemSnapshot().getBoolean("PasscodePresent", false));
        assertTrue(snapshot.getSystemSnapshot().getBoolean("PasscodeIsCompliantWithProfiles", false));
    }
}
