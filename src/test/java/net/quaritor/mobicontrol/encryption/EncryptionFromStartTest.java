package net.quaritor.mobicontrol.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReportDescriptor;
import net.quaritor.mobicontrol.reporting.FeatureReportStorage;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A policy that requires internal encryption on an unencrypted device asks the user to encrypt and waits; once
 * DevicePolicyManager reports the storage encrypted, the payload is reported done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class EncryptionFromStartTest {
    @Test
    @Ignore("EncryptionModule is not in the start yet: its PendingActionManager needs AgentManager, which needs the comm "
            + "bindings, and a PendingActionHandler")
    public void requiredEncryptionWaitsForTheDeviceThenReportsSuccess() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        final ShadowDevicePolicyManager devicePolicyManager =
                Shadows.shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        devicePolicyManager.setDeviceOwner(new ComponentName(app, AgentDeviceAdminReceiver.class));
        new AgentDeviceAdminReceiver().onEnabled(app, new Intent());
        devicePolicyManager.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        injector.getInstance(SettingsStorage.class).setValue(StorageEncryptionSettingsStorage.INTERNAL_POLICY,
                StorageValue.fromBoolean(true));
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);
        final FeatureReportStorage reports = injector.getInstance(FeatureReportStorage.class);

        injector.getInstance(ScriptExecutor.class).execute("apply Encryption");
        waitFor(() -> pendingActions.hasPendingActionsByType(PendingActionType.ENCRYPTION));
        assertTrue(reports.getReadyToSendDescriptors().isEmpty());

        devicePolicyManager.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);
        waitFor(() -> !reports.getReadyToSendDescriptors().isEmpty());
        final List<FeatureReportDescriptor> ready = reports.getReadyToSendDescriptors();
        assertEquals(FeatureConfigurationStatus.SUCCESS, ready.get(0).getFeatureStatus());
        waitFor(() -> !pendingActions.hasPendingActionsByType(PendingActionType.ENCRYPTION));
    }

    private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
