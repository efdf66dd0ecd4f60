/*
 * Runs the agent's HTTP callers against a JDK HttpServer on a free loopback port. They are built
 * with the injector's synchronous HTTP client provider. Before each test a new server is started
 * with fixed routes: a catalogue body, a 501, a 404, and a services endpoint that records its
 * request and answers 400 with an error body. The catalogue test checks how the helper maps each
 * status, and a refused connection, to a result or an exception. The services test checks that an
 * error body is parsed into the response and what the request carried.
 */
package net.quaritor.mobicontrol.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.http.BasicSynchronousHttpClientProvider;
import net.quaritor.mobicontrol.resource.exception.NoImplementationResourceException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.webserviceclient.SotiServicesClient;
import net.quaritor.mobicontrol.webserviceclient.SotiServicesParams;
import net.quaritor.mobicontrol.webserviceclient.SotiServicesStorage;
import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;
import net.quaritor.mobicontrol.webserviceclient.wr.WrSsAntivirusResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The agent's HTTP callers (through the stand-in HTTP client) against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class AppCatalogHttpFromStartTest {
    /**
     * The test compares this exact text with the result, so an empty Items array is enough.
     */
    private static final String CATALOG = "{\"Items\":[]}";

    /**
     * Written by the server's handler thread and read by the test thread, hence a concurrent map.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private HttpServer server;
    private Injector injector;

    @Before
    public void startServer() throws IOException {
        injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/catalog", exchange -> respond(exchange, 200, CATALOG));
        // A null body makes respond send the 501 with no body at all.
        server.createContext("/todo", exchange -> respond(exchange, 501, null));
        server.createContext("/gone", exchange -> respond(exchange, 404, "missing"));
        // Records the body, the Content-Type and the X-Request-ID before answering, so the test
        // can check what the client sent.
        server.createContext("/ss/deactivate", exchange -> {
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            seen.put("id", exchange.getRequestHeaders().getFirst("X-Request-ID"));
            respond(exchange, 400, "{\"Error\":{\"ErrorNumber\":7,\"ErrorText\":\"bad code\"}}");
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void catalogueJsonAndItsErrors() throws Exception {
        final AppCatJsonProcessorHelper helper = new AppCatJsonProcessorHelper(null,
            injector.getInstance(BasicSynchronousHttpClientProvider.class), injector.getInstance(UriHolderProvider.class));

        assertEquals(CATALOG, helper.getJsonObject(url("/catalog")));
        // A 501 surfaces as NoImplementationResourceException with the message "Not Implemented".
        assertEquals("Not Implemented",
            assertThrows(NoImplementationResourceException.class, () -> helper.getJsonObject(url("/todo"))).getMessage());
        // A 404 surfaces as AppCatalogStorageException whose message contains the status code.
        assertTrue(assertThrows(AppCatalogStorageException.class, () -> helper.getJsonObject(url("/gone")))
            .getMessage().contains("404"));

        // The URL is taken before stopping, so it still names the port that is now closed.
        final String closed = url("/catalog");
        server.stop(0);
        // the request handler deals with the refused connection: no response
        assertEquals("Unable to connect to web server to download JSON object",
            assertThrows(AppCatalogStorageException.class, () -> helper.getJsonObject(closed)).getMessage());
    }

    @Test
    public void servicesErrorBodyIsParsed() {
        // The base URL comes from the "PRODUCTION_URL" entry, pointed at /ss; with the
        // "deactivation" path "/deactivate" the request lands on /ss/deactivate.
        final SotiServicesStorage storage = new SotiServicesStorage(injector.getInstance(SettingsStorage.class),
            Collections.singletonMap("PRODUCTION_URL", url("/ss")));
        final SotiServicesClient client = new SotiServicesClient(storage,
            injector.getInstance(BasicSynchronousHttpClientProvider.class),
            Collections.singletonMap("deactivation", "/deactivate"), new WrSsAntivirusResponse());
        final SotiServicesParams params = new SotiServicesParams(1);
        params.setDeviceId("dev-1");

        final Optional<? extends SsAntivirusResponse> response = client.deactivate(params);

        // The 400 still yields a present response: ErrorNumber 7 and ErrorText "bad code" become
        // its error code and message.
        assertTrue(response.isPresent());
        assertEquals(7, response.get().getErrorCode());
        assertEquals("bad code", response.get().getErrorMessage());
        // The device id set on the parameters has to appear as a DeviceId field in the JSON body.
        assertTrue(seen.get("body").contains("\"DeviceId\":\"dev-1\""));
        assertEquals("application/json", seen.get("type"));
        // Only checks that some request id was sent, not its value.
        assertTrue(seen.get("id").length() > 0);
    }

    private String url(final String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A null body sends length -1, which tells HttpServer that no body follows. Otherwise the
     * UTF-8 byte length is declared, not the character count, and the bytes are written. The
     * exchange is closed in both cases.
     */
    private static void respond(final HttpExchange exchange, final int status, final String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
