package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.MessageBusTrustDialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * TLS to the stand-in server: its certificate is trusted only through the agent's root-certificate store; until
 * then the connection is refused and the trust question goes out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class TlsTrustTest {
    private static final String PASSWORD = "stand-in";

    @Test
    public void untrustedCertificateAsksThenTrustedStoreConnects() throws Exception {
        final File keyStoreFile = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        final StandInServer server = new StandInServer("--tls-keystore", keyStoreFile.getPath(), "--tls-password", PASSWORD);

        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final MessageBus bus = injector.getInstance(MessageBus.class);
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        server.pointAgentHere(storage);
        storage.setValue(StorageKey.forSectionAndKey("Comm", "TLS"), StorageValue.fromBoolean(true));
        // only the agent's own root certificates, not the system's
        storage.setValue(StorageKey.forSectionAndKey("Comm", "TLSMode"), StorageValue.fromInt(1));
        storage.setValue(StorageKey.forSectionAndKey("_private", "disableReconnect"), StorageValue.fromBoolean(true));
        final BlockingQueue<Message> questions = new LinkedBlockingQueue<>();
        bus.registerListener(MessageBusTrustDialogManager.TRUST_DIALOG, questions::add);

        Robolectric.buildService(MobiControlService.class).create();

        final Message question = questions.poll(20, TimeUnit.SECONDS);
        assertNotNull("trust question", question);
        assertEquals("127.0.0.1", question.getExtraData().getString("host"));
        assertEquals(0, server.count("recv"));

        final KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            serverKeys.load(in, PASSWORD.toCharArray());
        }
        // the user's "yes": the certificate goes to the deployment server's user-trusted store and the agent connects
        injector.getInstance(DsTrustDialogActionListener.class).onClickYes((X509Certificate) serverKeys.getCertificate("server"));

        assertNotNull("device info sent over TLS", server.await("recv 22", 20000));
        assertTrue(questions.isEmpty());
    }
}
