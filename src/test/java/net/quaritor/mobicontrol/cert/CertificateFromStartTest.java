/*
 * Imports a CA certificate through the agent's certificate processor and checks that the CERT
 * snapshot section lists it. The shadow CaStore keeps installed certificates in a static list,
 * which the test reads. The PEM file comes from a resource next to this class and is copied into
 * the app's files directory. Parameters are built from "-cert <path> -ctype CERT", then
 * initializeData runs, and only then addCertificate.
 */
package net.quaritor.mobicontrol.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The certificate processor installs a CA certificate file in the device's trusted store through the agent's certificate
 * processor, and the CERT snapshot section lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class, shadows = CertificateFromStartTest.CaStore.class)
public class CertificateFromStartTest {

    /** The device's CA store, which the framework's device policy shadow does not keep. */
    @Implements(DevicePolicyManager.class)
    public static class CaStore extends ShadowDevicePolicyManager {
        /**
         * Static so that the test can read it without reaching the shadow instance.
         */
        static final List<byte[]> INSTALLED = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean installCaCert(final ComponentName admin, final byte[] certBuffer) {
            // Stores the buffer as it is given and reports success.
            INSTALLED.add(certBuffer);
            return true;
        }

        @Implementation
        protected List<byte[]> getInstalledCaCerts(final ComponentName admin) {
            // Returns the live list, so later installs show up in it.
            return INSTALLED;
        }

        @Implementation
        protected boolean hasKeyPair(final String alias) {
            // Reports no key pair under any alias.
            return false;
        }
    }

    @Test
    public void importedCertificateIsInstalledAndListed() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        AgentTestSupport.becomeDeviceOwner(app);
        final File file = new File(app.getFilesDir(), "test-ca.pem");
        // The resource is looked up relative to this class's package and copied over any existing
        // file.
        try (InputStream in = getClass().getResourceAsStream("test-ca.pem")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        final CertificateParameters params = injector.getInstance(CertificateParametersProvider.class)
                .get(new String[]{"-cert", file.getAbsolutePath(), "-ctype", "CERT"});
        // The file's data is loaded here, before the processor receives the parameters.
        params.initializeData();
        assertEquals(FeatureConfigurationStatus.SUCCESS, injector.getInstance(CertificateProcessor.class).addCertificate(params));

        // Exactly one certificate must have reached the CA store.
        assertEquals(1, CaStore.INSTALLED.size());
        final KeyValueString snapshot = new KeyValueString();
        injector.getInstance(CertificateListItem.class).add(snapshot);
        // The serialized snapshot doubles as the failure message, so a failing run shows what was
        // listed instead of "Test Root CA".
        assertTrue(snapshot.serialize(), snapshot.serialize().contains("Test Root CA"));
    }
}
