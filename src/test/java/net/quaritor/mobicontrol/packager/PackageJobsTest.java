/*
 * Runs package jobs in the started application under Robolectric. makePackage writes a zip package
 * file and tells the shadow package manager what its APK reads as once unpacked into the package
 * temp folder. Installs are then driven through the script executor or through the package
 * processor with a descriptor built from a server list entry, and sessionApps reads the results
 * back from the shadow PackageInstaller. Stored descriptors and scheduler entries show what the
 * processor kept and deferred. Each test takes its services from the application's injector, which
 * start fetches.
 */
package net.quaritor.mobicontrol.packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Package jobs run from the agent's start: package files (zip archives of APKs) are installed through
 * the PackageInstaller, by script or from the server's list, deferred to their install date, and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class PackageJobsTest {
    private Injector injector;
    private Environment environment;
    private PackageManager packageManager;

    @Before
    public void start() {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        injector = app.getInjector();
        environment = injector.getInstance(Environment.class);
        packageManager = app.getPackageManager();
    }

    /** A package file holding one APK of the given app; the APK reads as that app once unpacked. */
    private void makePackage(final String path, final String packageName, final String appName) throws Exception {
        final File file = new File(path);
        // The parent folder may not exist yet, as with a download path, so it is created before
        // writing.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("not an app".getBytes());
            zip.putNextEntry(new ZipEntry("apps/" + appName + ".apk"));
            // The three bytes are no real APK; the archive info registered below is what gives it
            // a package name.
            zip.write(new byte[]{1, 2, 3});
        }
        final PackageInfo info = new PackageInfo();
        info.packageName = appName;
        // Registered for the path the APK gets after unpacking: temp folder, then package name,
        // then app name plus ".apk". For "tools" and "com.example.tool" that path is temp
        // folder/tools/com.example.tool.apk. The app name doubles as the package name.
        shadowOf(packageManager).setPackageArchiveInfo(
                new File(new File(environment.getPackageTempFolder(), packageName), appName + ".apk").getPath(), info);
    }

    /**
     * Collects the app package name of each install session the shadow installer holds, in the
     * order it returns them.
     */
    private List<String> sessionApps() {
        final List<String> apps = new ArrayList<>();
        for (final PackageInstaller.SessionInfo session : packageManager.getPackageInstaller().getAllSessions()) {
            apps.add(session.getAppPackageName());
        }
        return apps;
    }

    private PackageDescriptor fromServer(final String name, final long installDate) {
        // The entry carries no ContainerId, and the tests look the result up under container "0".
        // installDate is 0 for an immediate install, or a Windows-time value for a later one.
        return injector.getInstance(PackageDescriptorFactory.class).fromKeyString(name,
                new KeyValueString("Pck1=" + name + ";Cmd=D;PkgId=9;InstallDate=" + installDate), 0, environment);
    }

    @Test
    public void installPackageCommandInstallsTheApksOfTheFile() throws Exception {
        // The installpackage command takes any path, so this file lives in the cache folder rather
        // than a download path.
        final String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tools.pcg").getPath();
        makePackage(path, "tools", "com.example.tool");

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("installpackage " + path));
        assertEquals(List.of("com.example.tool"), sessionApps());
        // A path with no file behind it gives FAILED.
        assertEquals(ScriptResult.FAILED, injector.getInstance(ScriptExecutor.class).execute("installpackage " + path + ".missing"));
    }

    @Test
    public void serverPackageIsInstalledStoredAndUninstalled() throws Exception {
        makePackage(environment.getPackageDownloadPath("office"), "office", "com.example.office");
        final PackageDescriptorStorage storage = injector.getInstance(PackageDescriptorStorage.class);

        // With install date 0 the package is installed at once and stored with status OK as the
        // one installed descriptor.
        injector.getInstance(SotiPackageProcessor.class).processPackage(fromServer("office", 0));
        assertEquals(List.of("com.example.office"), sessionApps());
        final PackageDescriptor stored = storage.findByNameAndContainerId("office", "0").get();
        assertEquals(PackageInstallationStatus.OK, stored.getInstallationStatus());
        assertEquals(1, storage.findInstalled().size());

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("__uninstallpackage office"));
        // The uninstall goes through the installer, whose shadow records a status receiver for the
        // app, and the stored descriptor is dropped.
        assertNotNull(shadowOf(packageManager.getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.office"));
        assertFalse(storage.findByNameAndContainerId("office", "0").isPresent());
    }

    @Test
    public void packageBeforeItsInstallDateIsDeferredAndAppliedLater() throws Exception {
        makePackage(environment.getPackageDownloadPath("later"), "later", "com.example.later");
        // One day ahead, converted to the Windows time that the entry's InstallDate carries.
        final long tomorrow = DateTimeUtils.convertJavaTimeToWindowsTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));

        injector.getInstance(SotiPackageProcessor.class).processPackage(fromServer("later", tomorrow));
        final PackageDescriptor stored = injector.getInstance(PackageDescriptorStorage.class)
                .findByNameAndContainerId("later", "0").get();
        // DEFFERED is spelled as the enum spells it.
        assertEquals(PackageInstallationStatus.DEFFERED, stored.getInstallationStatus());
        assertTrue(sessionApps().isEmpty());
        // The deferred descriptor's install schedule must be known to the scheduler.
        assertTrue(injector.getInstance(Scheduler.class).exists(stored.getInstallSchedule().getId()));

        // apply package installs it at once
        assertEquals(ScriptResult.OK, injector.getInstance(ScriptExecutor.class).execute("apply package later"));
        assertEquals(List.of("com.example.later"), sessionApps());
    }

    @Test
    public void abortAndFinishEndTheScript() {
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);
        // The mkdir after abortpkg or finishpkg never runs, which the checks on the folders "a"
        // and "b" below confirm. abortpkg yields ABORTED and finishpkg yields TERMINATED.
        assertEquals(ScriptResult.ABORTED, executor.execute("abortpkg\nmkdir " + environment.getPackageTempFolder() + "/a"));
        assertEquals(ScriptResult.TERMINATED, executor.execute("finishpkg\nmkdir " + environment.getPackageTempFolder() + "/b"));
        assertFalse(new File(environment.getPackageTempFolder(), "a").exists());
        assertFalse(new File(environment.getPackageTempFolder(), "b").exists());
    }
}
