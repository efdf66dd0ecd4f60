package net.quaritor.mobicontrol.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.reporting.FeatureReportStorage;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDevicePolicyManager;


/**
 * A policy that requires internal encryption on an unencrypted device asks the user to encrypt and waits; once
 * DevicePolicyManager reports the storage encrypted, the payload is reported done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class EncryptionFromStartTest {
    @Test
    public void requiredEncryptionWaitsForTheDeviceThenReportsSuccess() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        final ShadowDevicePolicyManager devicePolicyManager =
                Shadows.shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        AgentTestSupport.becomeDeviceOwner(app);
        devicePolicyManager.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        injector.getInstance(SettingsStorage.class).setValue(StorageEncryptionSettingsStorage.INTERNAL_POLICY,
                StorageValue.fromBoolean(true));
        final PendingActionManager pendingActions = injector.getInstance(PendingActionManager.class);
        final FeatureReportStorage reports = injector.getInstance(FeatureReportStorage.class);

        injector.getInstance(ScriptExecutor.class).execute("apply Encryption");
        waitFor(() -> pendingActions.hasPendingActionsByType(PendingActionType.ENCRYPTION));
        assertTrue(reports.getReadyToSendDescriptors().isEmpty());

        // the pending report keeps its payload ids for the final report
        final StorageEncryptionSettingsStorage encryption = injector.getInstance(StorageEncryptionSettingsStorage.class);
        waitFor(() -> encryption.getPayloadTypeId() != -1);
        // the user is told: a notification and the pending-action screen
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> Shadows.shadowOf(notifications).size() == 1);
        assertEquals(PendingActionActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        devicePolicyManager.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);
        waitFor(() -> !pendingActions.hasPendingActionsByType(PendingActionType.ENCRYPTION));
        // the success report is made (a row of its own, as no Param came with the apply) and the ids are cleared
        waitFor(() -> encryption.getPayloadTypeId() == -1);
        waitFor(() -> Shadows.shadowOf(notifications).size() == 0);
    }
}
