package net.quaritor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.ssl.DsTrustDialogActionListener;
import net.quaritor.ssl.MessageBusTrustDialogManager;
import net.quaritor.ssl.RootCertificateStorage;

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
 * TLS to the stand-in server: its certificate is trusted only through the agent's root-certificate stores (the user's
 * "yes" or the root CA reloaded from settings); until then the connection is refused and the trust question goes out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class TlsTrustTest {
    private static final String PASSWORD = "stand-in";

    private StandInServer server;

    @Test
    public void untrustedCertificateAsksThenTrustedStoreConnects() throws Exception {
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final MessageBus bus = injector.getInstance(MessageBus.class);
        final X509Certificate certificate = startTlsServer(injector.getInstance(SettingsStorage.class));
        final BlockingQueue<Message> questions = new LinkedBlockingQueue<>();
        bus.registerListener(MessageBusTrustDialogManager.TRUST_DIALOG, questions::add);
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        bus.registerListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", m -> states.add(m.getAction()));

        Robolectric.buildService(MobiControlService.class).create();

        final Message question = questions.poll(20, TimeUnit.SECONDS);
        assertNotNull("trust question", question);
        assertEquals("127.0.0.1", question.getExtraData().getString("host"));
        assertEquals(0, server.count("recv"));
        // the question goes out during the handshake; a connect before that attempt has ended is ignored
        AgentTestSupport.waitFor(() -> states.contains("disconnected")
                && injector.getInstance(CommunicationManager.class).isDisconnected());

        // the user's "yes": the certificate goes to the deployment server's user-trusted store and the agent connects
        injector.getInstance(DsTrustDialogActionListener.class).onClickYes(certificate);

        assertNotNull("device info sent over TLS", server.await("recv 22", 20000));
        assertTrue(questions.isEmpty());
    }

    @Test
    public void rootCaReloadedFromSettingsIsTrustedWithoutAsking() throws Exception {
        final Injector injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        final SettingsStorage storage = injector.getInstance(SettingsStorage.class);
        final X509Certificate certificate = startTlsServer(storage);
        // the pending root CA as hex of its encoding; the key stores' password needs the site name (the class is set)
        storage.setValue(RootCertificateStorage.LEGACY_FULL_COMM_ROOT_CA_CERT,
                StorageValue.fromString(StringUtils.byteArrayToHex(certificate.getEncoded())));
        storage.setValue(StorageKey.forSectionAndKey("Info", "SiteName"), StorageValue.fromString("Site"));
        injector.getInstance(ScriptExecutor.class).execute("__reloadrootca");
        final BlockingQueue<Message> questions = new LinkedBlockingQueue<>();
        injector.getInstance(MessageBus.class).registerListener(MessageBusTrustDialogManager.TRUST_DIALOG, questions::add);

        Robolectric.buildService(MobiControlService.class).create();

        assertNotNull("device info sent over TLS", server.await("recv 22", 20000));
        assertTrue(questions.isEmpty());
    }

    /**
     * Starts the stand-in server on a key pair made by keytool and points the agent at it over TLS, trusting only
     * the agent's own root certificates; returns the server's certificate.
     */
    private X509Certificate startTlsServer(final SettingsStorage storage) throws Exception {
        final File keyStoreFile = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        server = new StandInServer("--tls-keystore", keyStoreFile.getPath(), "--tls-password", PASSWORD);
        server.pointAgentHere(storage);
        storage.setValue(StorageKey.forSectionAndKey("Comm", "TLS"), StorageValue.fromBoolean(true));
        // only the agent's own root certificates, not the system's
        storage.setValue(StorageKey.forSectionAndKey("Comm", "TLSMode"), StorageValue.fromInt(1));
        storage.setValue(StorageKey.forSectionAndKey("_private", "disableReconnect"), StorageValue.fromBoolean(true));

        final KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            serverKeys.load(in, PASSWORD.toCharArray());
        }
        return (X509Certificate) serverKeys.getCertificate("server");
    }
}
