/*
 * Checks that DeviceFeature settings reach the platform and can be taken back. Two flags are
 * written under the section and a script apply runs through the injected executor. The test then
 * polls DevicePolicyManager and UserManager until the camera and unknown-sources restrictions
 * appear. An apply with the wipe argument must then lift both and remove the stored camera key.
 * Device ownership is taken before any setting or apply, and the camera key object is kept so the
 * same entry can be read back at the end.
 */
package net.quaritor.mobicontrol.featurecontrol;

import static org.junit.Assert.assertEquals;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * "apply DeviceFeature" sets the section's restrictions on the device as its owner; "apply DeviceFeature wipe" lifts
 * them and clears the section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class DeviceFeatureFromStartTest {
    @Test
    public void appliedFeaturesReachTheDeviceAndWipeLiftsThem() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final UserManager userManager = (UserManager) app.getSystemService(Context.USER_SERVICE);
        // getCameraDisabled is asked for this admin, the agent's own receiver, so the check sees
        // only the policy that admin set.
        final ComponentName admin = new ComponentName(app, AgentDeviceAdminReceiver.class);
        AgentTestSupport.becomeDeviceOwner(app);
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        final StorageKey camera = StorageKey.forSectionAndKey("DeviceFeature", "DisableCamera");
        settings.setValue(camera, StorageValue.fromBoolean(true));
        settings.setValue(StorageKey.forSectionAndKey("DeviceFeature", "DisableUnknownSources"), StorageValue.fromBoolean(true));
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        // The script result is asserted at once, but each restriction is polled, since it may
        // reach the device after execute returns.
        assertEquals(ScriptResult.OK, executor.execute("apply DeviceFeature"));
        waitFor(() -> devicePolicyManager.getCameraDisabled(admin));
        waitFor(() -> userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));

        assertEquals(ScriptResult.OK, executor.execute("apply DeviceFeature wipe"));
        waitFor(() -> !devicePolicyManager.getCameraDisabled(admin));
        waitFor(() -> !userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
        // An empty Optional, not a false value, shows that the wipe removed the stored key rather
        // than rewriting it.
        waitFor(() -> !settings.getValue(camera).getBoolean().isPresent());
    }
}
