/*
 * Exercises application run control through script commands, using Robolectric's shadows of
 * DevicePolicyManager, PackageManager, UsageStatsManager and PackageInstaller. start makes the
 * agent's admin receiver the device owner and gets the script executor. install registers packages
 * with the shadow PackageManager, and suspended reads the suspension state back through the same
 * admin. The tests check suspension, launch state reported by ApplicationControlManager, home
 * intents recorded by the application's shadow, and installer sessions.
 */
package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Application run control from the agent's start: the manual blacklist suspends a blocked package as the device
 * owner, sends a never-block-list package home by polling when it comes to the front; "appcontrol -b" blocks the listed
 * packages in blacklist mode only, never those of the never-block list, and "-s" lifts its blocks; the install command
 * installs an APK through PackageInstaller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class AppControlJobsFromStartTest {
    private MobiControlApplication app;
    private Injector injector;
    private DevicePolicyManager dpm;
    private ComponentName admin;
    private ScriptExecutor executor;

    @Before
    public void start() {
        app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        injector = app.getInjector();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, AgentDeviceAdminReceiver.class);
        // Every test runs with the agent's admin as device owner, and suspended() queries with
        // this same admin component.
        shadowOf(dpm).setDeviceOwner(admin);
        executor = injector.getInstance(ScriptExecutor.class);
    }

    /**
     * Registers a package with an ApplicationInfo that carries the same name.
     */
    private PackageInfo install(final String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * isPackageSuspended throws NameNotFoundException for an unknown package; it is rethrown as
     * AssertionError so the helper can sit inside waitFor lambdas and still fail the test.
     */
    private boolean suspended(final String packageName) {
        try {
            return dpm.isPackageSuspended(admin, packageName);
        } catch (final PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void manualBlacklistSuspendsBlockedPackagesAndSendsNeverBlockedOnesHome() throws Exception {
        install("com.example.game");
        install("com.android.phone");

        // The blacklist is switched on before packages are added to it.
        assertEquals(ScriptResult.OK, executor.execute("manualblacklist on"));
        assertEquals(ScriptResult.OK, executor.execute("manualblacklist add com.example.game com.android.phone"));
        assertTrue(suspended("com.example.game"));
        // The phone is on the never-block list: it is not suspended, it is polled for.
        assertFalse(suspended("com.android.phone"));

        // Records a resume event one second old for an activity of the phone, for the agent's
        // polling of usage events to find the phone in front.
        final ShadowUsageStatsManager usageStats =
                shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usageStats.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.android.phone").setClass("com.android.phone.InCallScreen")
                .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        waitFor(() -> {
            // peekNextStartedActivity does not remove the intent, so each poll looks at the same
            // first started activity.
            final Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && started.hasCategory(Intent.CATEGORY_HOME);
        });

        // Removing a package from the list lifts its suspension straight away.
        assertEquals(ScriptResult.OK, executor.execute("manualblacklist remove com.example.game"));
        assertFalse(suspended("com.example.game"));

        assertEquals(ScriptResult.OK, executor.execute("manualblacklist add com.example.game"));
        // Switching the blacklist off lifts the suspension of packages that are still on the list.
        assertEquals(ScriptResult.OK, executor.execute("manualblacklist off"));
        assertFalse(suspended("com.example.game"));
    }

    @Test
    public void appcontrolBlocksTheListedPackagesInBlacklistModeAndLiftsTheBlocks() throws Exception {
        // Also runs the shared device-owner setup, in addition to the shadow owner set in start.
        AgentTestSupport.becomeDeviceOwner(app);
        install("com.example.game");
        install("com.example.chat");
        install("com.android.phone");
        final ApplicationControlManager manager = injector.getInstance(ApplicationControlManager.class);

        // The allowed-list mode blocks nothing; the blacklist mode blocks all but the never-block list.
        assertEquals(ScriptResult.OK, executor.execute("appcontrol -b \"Mode=2;PRC0=com.example.chat\""));
        // In blacklist mode, PRC0 and PRC1 name the first and second listed packages: the game
        // gets blocked, while the phone stays exempt.
        final String blacklist = "\"Mode=1;PRC0=com.example.game;PRC1=com.android.phone\"";
        assertEquals(ScriptResult.OK, executor.execute("appcontrol -b " + blacklist));
        // The suspension can land after execute returns, so it is polled for.
        waitFor(() -> suspended("com.example.game"));
        assertFalse(manager.isApplicationLaunchEnabled("com.example.game"));
        // The chat package appeared only in the Mode=2 command, so nothing suspended it.
        assertFalse(suspended("com.example.chat"));
        assertFalse(suspended("com.android.phone"));
        // The phone was listed, but being on the never-block list it is neither suspended nor
        // barred from launching.
        assertTrue(manager.isApplicationLaunchEnabled("com.android.phone"));

        // "-s" with the same string lifts the blocks that "-b" set.
        assertEquals(ScriptResult.OK, executor.execute("appcontrol -s " + blacklist));
        waitFor(() -> !suspended("com.example.game"));
        assertTrue(manager.isApplicationLaunchEnabled("com.example.game"));
    }

    @Test
    public void installCommandInstallsTheApkThroughPackageInstaller() throws Exception {
        final File apk = new File(app.getFilesDir(), "notes.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The file's contents are not what the command reads for the package name; that comes
            // from the archive info registered below.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        final PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        // The shadow returns this info for the path, so the command learns the package name
        // "com.example.notes" from it.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);

        assertEquals(ScriptResult.OK, executor.execute("install " + apk.getPath()));
        boolean committed = false;
        // Scans every installer session; any session carrying the package name counts as the
        // install.
        for (final PackageInstaller.SessionInfo session : app.getPackageManager().getPackageInstaller().getAllSessions()) {
            committed |= "com.example.notes".equals(session.getAppPackageName());
        }
        assertTrue(committed);

        // A path with no file behind it makes the command return FAILED.
        assertEquals(ScriptResult.FAILED, executor.execute("install " + new File(app.getFilesDir(), "missing.apk").getPath()));
    }
}
