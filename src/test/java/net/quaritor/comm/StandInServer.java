package net.quaritor.comm;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Runs stubs/mgmt-server/StandInManagementServer.java in this JVM, on a free port, recording what the agent sends.
 */
final class StandInServer {
    final int port;
    final File record;

    /** @param arguments the stand-in's own arguments besides port and record file: commands, TLS key store */
    StandInServer(final String... arguments) throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final File dir = Files.createTempDirectory("stand-in").toFile();
        record = new File(dir, "record.txt");
        final String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler.run(null, null, null, "-nowarn", "-cp", classPath, "-d", dir.getPath(),
                "stubs/mgmt-server/StandInManagementServer.java") != 0) {
            throw new IllegalStateException("stand-in server does not compile");
        }
        final URLClassLoader loader = new URLClassLoader(new URL[]{dir.toURI().toURL()}, getClass().getClassLoader());
        final Method main = loader.loadClass("StandInManagementServer").getMethod("main", String[].class);
        final List<String> args = new ArrayList<>(Arrays.asList("--port", String.valueOf(port),
                "--record", record.getPath(), "--config", "Pulse=100000"));
        args.addAll(Arrays.asList(arguments));
        final Thread thread = new Thread(() -> {
            try {
                main.invoke(null, (Object) args.toArray(new String[0]));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "stand-in-server");
        thread.setDaemon(true);
        thread.start();
        if (await("listening on", 20000) == null) {
            throw new IllegalStateException("stand-in server does not listen");
        }
    }

    /** Waits until a recorded line starts with the prefix; returns the line or null. */
    String await(final String prefix, final long millis) throws IOException, InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (record.exists()) {
                for (final String line : Files.readAllLines(record.toPath(), StandardCharsets.UTF_8)) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Recorded lines that start with the prefix; unchecked, so that a wait's condition can count. */
    long count(final String prefix) {
        try {
            return record.exists() ? Files.readAllLines(record.toPath(), StandardCharsets.UTF_8).stream()
                    .filter(line -> line.startsWith(prefix)).count() : 0;
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Readies the started agent for a plain connection: no TLS, a device id, configured before (it connects as it starts). */
    static void configureAgent(final SettingsStorage storage) {
        storage.setValue(StorageKey.forSectionAndKey("Comm", "TLS"), StorageValue.fromBoolean(false));
        storage.setValue(StorageKey.forSectionAndKey("_private", "DeviceID"), StorageValue.fromString("test-device"));
        storage.setValue(StorageKey.forSectionAndKey("_private", "configReady"), StorageValue.fromBoolean(true));
    }

    /** Configures the started agent as {@link #configureAgent} does and points it at this server. */
    void pointAgentHere(final SettingsStorage storage) {
        configureAgent(storage);
        storage.setValue(StorageKey.forSectionAndKey("Connection", "DeploySvr").at(1),
                StorageValue.fromString("127.0.0.1:" + port));
        storage.setValue(StorageKey.forSectionAndKey("Device", "DeviceClass"), StorageValue.fromString("Test"));
    }
}
