/*
 * Checks the installed-application list that ApplicationListCollector holds, and the uninstall
 * command. install registers enabled packages with a version name in the shadow PackageManager.
 * broadcast hands package intents to the agent's receiver and then runs the main looper, and
 * listed searches the collector's entries. The first test follows the list from the agent's start
 * through an added package, the snapshot, a removed package and the refresh command. The second
 * runs "uninstall" as device owner and inspects the shadow PackageInstaller.
 */
package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.receiver.BroadcastToBusReceiver;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.snapshot.ProgramListItem;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The installed-application list is collected at the agent's start, follows the package broadcasts,
 * is refreshed by its command and goes into the snapshot; the uninstall command removes applications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class InstalledAppsFromStartTest {
    private MobiControlApplication app;
    private Injector injector;
    private ApplicationListCollector collector;

    @Before
    public void start() {
        app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        injector = app.getInjector();
        collector = injector.getInstance(ApplicationListCollector.class);
    }

    private void install(final String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package is marked enabled and given a version name of "2.1".
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Robolectric merges the manifest receiver's intent filters and drops their data scheme, so a package
     * broadcast reaches no receiver there; it is handed to the agent's receiver as Android would.
     */
    private void broadcast(final String action, final String packageName) {
        // The data URI has the "package:<name>" form of Android's package broadcasts.
        new BroadcastToBusReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
        // Runs the tasks that the receiver posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches by substring, so "com.example.added" would also match an entry naming
     * "com.example.addedx".
     */
    private boolean listed(final String packageName) {
        for (final String entry : collector.getInstalledApplicationsInfo()) {
            if (entry.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listFollowsPackagesAndGoesIntoTheSnapshot() throws Exception {
        // The agent's own package is awaited first, which shows the list was built at start
        // without any broadcast.
        waitFor(() -> listed(app.getPackageName()));

        install("com.example.added");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.added");
        waitFor(() -> listed("com.example.added"));

        final KeyValueString snapshot = new KeyValueString();
        // The snapshot item writes the list under the "Programs" key, which must name the package
        // that was just added.
        injector.getInstance(ProgramListItem.class).add(snapshot);
        assertTrue(snapshot.getString("Programs").contains("com.example.added"));

        // The package is deleted from the package manager before the removal broadcast, so both
        // say the same thing.
        shadowOf(app.getPackageManager()).deletePackage("com.example.added");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.added");
        waitFor(() -> !listed("com.example.added"));

        // No broadcast is sent for this package, so only the refresh command can bring it into the
        // list.
        install("com.example.quiet");
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("refresh_installed_application_list"));
        waitFor(() -> listed("com.example.quiet"));
    }

    @Test
    public void uninstallCommandRemovesAppsButSystemAppsOnlyWhenForced() {
        final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName admin = new ComponentName(app, AgentDeviceAdminReceiver.class);
        shadowOf(dpm).setDeviceOwner(admin);
        install("com.example.gone");
        // Uninstall is blocked beforehand; the command has to clear that block, as the next
        // assertion checks.
        dpm.setUninstallBlocked(admin, "com.example.gone", true);
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        assertEquals(ScriptResult.OK, executor.execute("uninstall com.example.gone"));
        assertFalse(dpm.isUninstallBlocked(admin, "com.example.gone"));
        // A status receiver recorded by the shadow installer shows that an uninstall request was
        // made for the package.
        assertNotNull(shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.gone"));

        install("com.example.system");
        final PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // Installing again under the same name replaces the first info with one carrying
        // FLAG_SYSTEM.
        shadowOf(app.getPackageManager()).installPackage(system);
        // For a system app without "force", the command fails and makes no uninstall request; with
        // "force" it returns OK.
        assertEquals(ScriptResult.FAILED, executor.execute("uninstall com.example.system"));
        assertNull(shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.system"));
        assertEquals(ScriptResult.OK, executor.execute("uninstall com.example.system force"));
    }
}
