/*
 * Exercises kiosk lockdown against a refused licence, and launcher hiding by the lockdown manager.
 * The first test enables the kiosk in settings and records every action sent on the lockdown bus
 * topic. It tries a licence activation and a settings write, then runs the kiosk commands through
 * the script executor. It checks the feature report after a hand-driven wait, and the stored
 * lockdown flag before and after the off command. The second test adds a home activity to the
 * shadow package manager, calls DevicePolicyLockdownManager directly and checks the hidden state
 * through DevicePolicyManager as the agent's admin.
 */
package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.lockdown.android.DevicePolicyLockdownManager;
import net.quaritor.mobicontrol.license.LicenseState;
import net.quaritor.mobicontrol.license.MdmLicenseState;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReportDescriptor;
import net.quaritor.mobicontrol.reporting.FeatureReportStorage;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "notify kiosk on" asks for the platform licence first; the licence service's stand-in refuses (and no settings
 * write stands in for it), so the lockdown stops there and its report says so; "notify kiosk off" then lifts the
 * restrictions and ends the lockdown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class LockdownLicenceFromStartTest {
    @Test
    public void kioskStopsAtTheLicenceCheck() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        AgentTestSupport.becomeDeviceOwner(app);
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // The kiosk is enabled with HardBlocking off, which is the configuration the on command
        // starts from.
        settings.setValue(StorageKey.forSectionAndKey(LockdownStorage.SECTION_KIOSK, "Enabled"), StorageValue.fromBoolean(true));
        settings.setValue(StorageKey.forSectionAndKey(LockdownStorage.SECTION_KIOSK, "HardBlocking"), StorageValue.fromBoolean(false));
        // Actions may be added from bus threads while the test thread reads them, hence the
        // copy-on-write list.
        final List<String> lockdownActions = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.lockdown",
                message -> lockdownActions.add(message.getAction()));
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        executor.execute("activate_license SOME-KEY");
        // The activation must leave the licence INVALID, which is the state the kiosk check below
        // meets.
        assertEquals(LicenseState.INVALID, injector.getInstance(MdmLicenseState.class).getLicenseState());
        // a settings write does not reach the licence state
        assertEquals(ScriptResult.OK, executor.execute("writeprivateprofstring MdmLicense State ACTIVATED"));

        assertEquals(ScriptResult.OK, executor.execute("notify kiosk on"));

        final FeatureReportStorage reports = injector.getInstance(FeatureReportStorage.class);
        List<FeatureReportDescriptor> ready = reports.getReadyToSendDescriptors();
        // Runs up to 400 rounds of 50 ms, about 20 seconds; the main looper is idled each round so
        // work posted there can produce the report.
        for (int i = 0; i < 400 && ready.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ready = reports.getReadyToSendDescriptors();
        }
        assertEquals(1, ready.size());
        // One report with FAILURE status and no start action shows that the kiosk never started.
        assertEquals(FeatureConfigurationStatus.FAILURE, ready.get(0).getFeatureStatus());
        assertFalse(lockdownActions.contains("start"));
        // The stored enabled flag survives the refusal; only the off command below clears it.
        assertTrue(injector.getInstance(LockdownStorage.class).isLockdownEnabled());

        // Turning the refused kiosk off stops its restrictions and ends the lockdown.
        assertEquals(ScriptResult.OK, executor.execute("notify kiosk off"));
        // Only finish is waited for; stop_restriction is then checked without waiting, so it must
        // have been sent no later than finish.
        AgentTestSupport.waitFor(() -> lockdownActions.contains("finish"));
        assertTrue(lockdownActions.contains("stop_restriction"));
        assertFalse(injector.getInstance(LockdownStorage.class).isLockdownEnabled());
    }

    @Test
    public void launchersHiddenTwiceAreShownAgain() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        AgentTestSupport.becomeDeviceOwner(app);
        // A home activity with MAIN, HOME and DEFAULT makes com.example.home resolve as a launcher
        // for disableLaunchers to hide.
        final ComponentName homeActivity = new ComponentName("com.example.home", "com.example.home.Home");
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(homeActivity);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(homeActivity, homeFilter);
        final DevicePolicyLockdownManager manager = app.getInjector().getInstance(DevicePolicyLockdownManager.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName admin = new ComponentName(app, AgentDeviceAdminReceiver.class);

        manager.disableLaunchers();
        assertTrue(devicePolicyManager.isApplicationHidden(admin, "com.example.home"));
        // a hidden package no longer resolves as a home; the kiosk is then started again (e.g. after a restart)
        Shadows.shadowOf(app.getPackageManager()).removeActivity(homeActivity);
        // This repeat call finds no home to hide; the check after enableLaunchers shows that the
        // package hidden by the first call is still shown again.
        manager.disableLaunchers();
        manager.enableLaunchers();
        assertFalse(devicePolicyManager.isApplicationHidden(admin, "com.example.home"));
    }
}
