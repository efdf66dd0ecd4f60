package net.quaritor.mobicontrol.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A payload's report is stored pending, becomes ready to send once its apply status is recorded, and is gone
 * after the server accepts it (what FeatureReportService and the submitter do with the storage); sending while
 * offline is retried only up to its limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class FeatureReportStorageFromStartTest {
    @Test
    public void reportIsStoredMarkedAndPurged() {
        final FeatureReportStorage storage = ((MobiControlApplication) RuntimeEnvironment.getApplication())
                .getInjector().getInstance(FeatureReportStorage.class);
        final FeatureReport report = FeatureReport.builder(PayloadType.WIFI)
                .withPayloadCommand("wifi").withParam("office").build();

        final String id = storage.getOrAddReport(report);
        assertEquals(id, storage.getOrAddReport(report));
        assertTrue(storage.getReadyToSendDescriptors().isEmpty());

        storage.updateStatusById(id, FeatureConfigurationStatus.SUCCESS);
        final List<FeatureReportDescriptor> ready = storage.getReadyToSendDescriptors();
        assertEquals(1, ready.size());
        assertEquals(FeatureConfigurationStatus.SUCCESS, ready.get(0).getFeatureStatus());

        storage.deleteByIds(Collections.singletonList(id));
        assertTrue(storage.getAll().isEmpty());
    }

    @Test
    public void sendRetriesWhileOfflineStopAtTheirLimit() throws Exception {
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final DefaultFeatureReportSubmitter submitter =
                (DefaultFeatureReportSubmitter) injector.getInstance(FeatureReportSubmitter.class);

        injector.getInstance(FeatureReportService.class).reportImmediately(FeatureReport.builder(PayloadType.WIFI)
                .withParam("office").withStatus(FeatureConfigurationStatus.SUCCESS).build());

        // no server: each send fails and is retried a little later on the main looper, until the retries run out
        // and the submitter waits for its ack timer instead
        AgentTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return submitter.isReportTimerRunning();
        });
        assertEquals(1, injector.getInstance(FeatureReportStorage.class).getReadyToSendDescriptors().size());
    }
}
