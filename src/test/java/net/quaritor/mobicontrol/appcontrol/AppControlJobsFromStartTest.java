package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.os.Looper;

import com.google.inject.Injector;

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
import java.util.function.BooleanSupplier;

/**
 * Application run control from the agent's start: the manual blacklist suspends a blocked package as the device
 * owner, sends a never-block-list package home by polling when it comes to the front, and the install command installs
 * an APK through PackageInstaller.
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
        shadowOf(dpm).setDeviceOwner(admin);
        executor = injector.getInstance(ScriptExecutor.class);
    }

    private PackageInfo install(final String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private boolean suspended(final String packageName) throws Exception {
        return dpm.isPackageSuspended(admin, packageName);
    }

    private static void await(final BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    @Test
    public void manualBlacklistSuspendsBlockedPackagesAndSendsNeverBlockedOnesHome() throws Exception {
        install("com.example.game");
        install("com.android.phone");

        assertEquals(ScriptResult.OK, executor.execute("manualblacklist on"));
        assertEquals(ScriptResult.OK, executor.execute("manualblacklist add com.example.game com.android.phone"));
        assertTrue(suspended("com.example.game"));
        // The phone is on the never-block list: it is not suspended, it is polled for.
        assertFalse(suspended("com.android.phone"));

        final ShadowUsageStatsManager usageStats =
                shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usageStats.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.android.phone").setClass("com.android.phone.InCallScreen")
                .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        await(() -> {
            final Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && started.hasCategory(Intent.CATEGORY_HOME);
        });

        assertEquals(ScriptResult.OK, executor.execute("manualblacklist remove com.example.game"));
        assertFalse(suspended("com.example.game"));

        assertEquals(ScriptResult.OK, executor.execute("manualblacklist add com.example.game"));
        assertEquals(ScriptResult.OK, executor.execute("manualblacklist off"));
        assertFalse(suspended("com.example.game"));
    }

    @Test
    public void installCommandInstallsTheApkThroughPackageInstaller() throws Exception {
        final File apk = new File(app.getFilesDir(), "notes.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        final PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);

        assertEquals(ScriptResult.OK, executor.execute("install " + apk.getPath()));
        boolean committed = false;
        for (final PackageInstaller.SessionInfo session : app.getPackageManager().getPackageInstaller().getAllSessions()) {
            committed |= "com.example.notes".equals(session.getAppPackageName());
        }
        assertTrue(committed);

        assertEquals(ScriptResult.FAILED, executor.execute("install " + new File(app.getFilesDir(), "missing.apk").getPath()));
    }
}
