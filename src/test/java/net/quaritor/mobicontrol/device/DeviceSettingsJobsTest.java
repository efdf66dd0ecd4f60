/*
 * Runs single device-setting script commands through the agent's ScriptExecutor with the agent's
 * admin receiver as device owner, and checks each effect on the sandboxed platform services. The
 * @Before method also installs a package that requests POST_NOTIFICATIONS, which the notification
 * and battery commands target. Two nested shadows cover platform calls the sandbox lacks:
 * ExemptionsShadow records app exemptions and WallpaperShadow records each wallpaper stream's
 * size, both in static maps that the tests read directly. persistentPreferred reads back
 * persistent preferred activities for the browser and activity tests.
 */
package net.quaritor.mobicontrol.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.inject.Injector;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.wallpaper.WallpaperStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The single device-setting commands and the wallpaper payload, run from the agent's start on a device the agent owns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class DeviceSettingsJobsTest {
    private static final String APP = "com.example.app";

    private Application app;
    private Injector injector;
    private ScriptExecutor executor;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName admin;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        injector = ((MobiControlApplication) app).getInjector();
        executor = injector.getInstance(ScriptExecutor.class);
        devicePolicyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, AgentDeviceAdminReceiver.class);
        // Every test runs after this, so each command sees the agent's admin receiver as device
        // owner.
        shadowOf(devicePolicyManager).setDeviceOwner(admin);
        final PackageInfo info = new PackageInfo();
        info.packageName = APP;
        // The package asks for POST_NOTIFICATIONS, the permission whose grant state the
        // notification test checks.
        info.requestedPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private int persistentPreferred(final String packageName) {
        // The two empty lists are output arguments; only the returned count is used.
        return shadowOf(app.getPackageManager()).getPersistentPreferredActivities(new ArrayList<>(), new ArrayList<>(), packageName);
    }

    /** The platform's app exemptions, which the sandbox does not keep. */
    @Implements(DevicePolicyManager.class)
    public static class ExemptionsShadow extends ShadowDevicePolicyManager {
        /**
         * Package name mapped to the exemption set last given to it.
         */
        static final Map<String, Set<Integer>> EXEMPTIONS = new ConcurrentHashMap<>();

        @Implementation
        protected void setApplicationExemptions(final String packageName, final Set<Integer> exemptions) {
            // The set is copied, so later changes to the caller's set don't alter what was
            // recorded.
            EXEMPTIONS.put(packageName, new HashSet<>(exemptions));
        }

        @Implementation
        protected Set<Integer> getApplicationExemptions(final String packageName) {
            // A package with no recorded exemptions gets a new empty set, which is not stored.
            return EXEMPTIONS.getOrDefault(packageName, new HashSet<>());
        }
    }

    @Test
    @Config(shadows = ExemptionsShadow.class)
    public void batteryOptimisationExemptionIsGivenAndTakenBack() {
        assertEquals(ScriptResult.OK, executor.execute("batteryoptimize disable " + APP));
        // Disabling battery optimisation gives exactly one exemption, from power restrictions.
        assertEquals(Set.of(DevicePolicyManager.EXEMPT_FROM_POWER_RESTRICTIONS), ExemptionsShadow.EXEMPTIONS.get(APP));
        assertEquals(ScriptResult.OK, executor.execute("batteryoptimize allow " + APP));
        // The shadow has no way to remove an entry, so allowing optimisation again stores an empty
        // set and get still returns a set here.
        assertTrue(ExemptionsShadow.EXEMPTIONS.get(APP).isEmpty());
    }

    @Test
    public void notificationSettingsLockAndFreeTheNotificationPermission() {
        assertEquals(ScriptResult.OK, executor.execute("notification_settings_change disallow " + APP));
        // Disallowing notification settings for the package leaves its notification permission
        // granted by policy.
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                devicePolicyManager.getPermissionGrantState(admin, APP, Manifest.permission.POST_NOTIFICATIONS));
        assertEquals(ScriptResult.OK, executor.execute("notification_settings_change allow all"));
        // allow all returns the permission to the default grant state.
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                devicePolicyManager.getPermissionGrantState(admin, APP, Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void preferredKeyboardIsTheOnlyPermittedInputMethod() {
        assertEquals(ScriptResult.OK, executor.execute("afw_set_preferred_keyboard com.example.ime"));
        // The permitted input methods list holds only the preferred keyboard.
        assertEquals(List.of("com.example.ime"), devicePolicyManager.getPermittedInputMethods(admin));
    }

    @Test
    public void defaultBrowserIsSetAndCleared() {
        final ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        final ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The browser activity gets a VIEW filter with BROWSABLE, DEFAULT and the http scheme; the
        // package installed in start has no such activity.
        packages.addActivityIfNotPresent(browser);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, filter);

        // The command fails for a package without a matching browser activity.
        assertEquals(ScriptResult.FAILED, executor.execute("set_default_browser " + APP));
        assertEquals(ScriptResult.OK, executor.execute("set_default_browser com.example.browser"));
        // One persistent preferred activity now points at the browser package; clearing brings the
        // count back to zero.
        assertEquals(1, persistentPreferred("com.example.browser"));
        assertEquals(ScriptResult.OK, executor.execute("clear_default_browser"));
        assertEquals(0, persistentPreferred("com.example.browser"));
    }

    @Test
    public void preferredActivitiesOfAPackageAreCleared() {
        // One preferred activity is added directly through the policy manager, so the command's
        // clearing is the only change checked.
        devicePolicyManager.addPersistentPreferredActivity(admin, new IntentFilter(Intent.ACTION_MAIN),
                new ComponentName(APP, APP + ".Home"));
        assertEquals(1, persistentPreferred(APP));
        assertEquals(ScriptResult.OK, executor.execute("clear_preferred_activities " + APP));
        assertEquals(0, persistentPreferred(APP));
    }

    @Test
    public void deviceIsRenamed() {
        // The quoted name keeps its space and arrives as a single argument.
        assertEquals(ScriptResult.OK, executor.execute("devrename \"Front desk\""));
        // The new name is read back from the connection settings.
        assertEquals("Front desk", injector.getInstance(ConnectionSettings.class).getDeviceName().get());
    }

    /** The sandbox's own wallpaper shadow needs a newer platform than the tests run on. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Wallpaper flag value mapped to the number of bytes in the stream set with it.
         */
        static final Map<Integer, Integer> SET = new ConcurrentHashMap<>();

        @Implementation
        protected static WallpaperManager getInstance(final Context context) {
            // Returns a fresh sandbox instance on each call, not a shared one.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected int setStream(final InputStream bitmapData, final Rect visibleCropHint, final boolean allowBackup,
                                final int which) throws IOException {
            // The stream is read fully to count its bytes; the return value echoes the flags.
            SET.put(which, bitmapData.readAllBytes().length);
            return which;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void wallpaperPayloadIsSetOnBothScreens() throws Exception {
        final File image = new File(app.getCacheDir(), "home.png");
        try (OutputStream out = new FileOutputStream(image)) {
            // A 4 by 4 PNG gives the payload a small but non-empty image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The Wallpaper section's home key holds the absolute path of that image.
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("Wallpaper", "home"),
                StorageValue.fromString(image.getAbsolutePath()));
        final WallpaperStorage storage = injector.getInstance(WallpaperStorage.class);
        AgentTestSupport.becomeDeviceOwner((MobiControlApplication) app);

        assertEquals(ScriptResult.OK, executor.execute("apply Wallpaper"));
        // The command returns before the wallpaper is set, so the test waits until the storage
        // reports the profile installed.
        AgentTestSupport.waitFor(storage::isProfileInstalled);
        // A single entry keyed by FLAG_SYSTEM and FLAG_LOCK together shows that one setStream call
        // covered both screens with a non-empty image.
        assertTrue(WallpaperShadow.SET.get(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK) > 0);
    }
}
