/*
 * Starts the agent's service, captures the FileObserver it creates for /system/xbin through the
 * KnownObservers shadow, and feeds that observer CREATE events by hand. A listener on the
 * SEND_DEVICE_INFO destination counts messages. The test checks that a file named busybox sends
 * none, while one named su sends exactly one.
 */
package net.quaritor.mobicontrol.device.security;

import static org.junit.Assert.assertEquals;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.os.FileObserver;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agent's service watches the su folder as it starts; an su file created there sends the device info again, so
 * the root status is checked anew. The host has no /system/xbin, so the test hands the watcher the event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class, shadows = RootFileObserverFromStartTest.KnownObservers.class)
public class RootFileObserverFromStartTest {
    @Test
    public void anSuFileSendsTheDeviceInfoAgain() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Thread testThread = Thread.currentThread();
        // A copy-on-write list, since the listener may also be called from other threads.
        final List<String> sentHere = new CopyOnWriteArrayList<>();
        app.getInjector().getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.SEND_DEVICE_INFO",
                message -> {
                    // Only deliveries on the test thread count; the onEvent calls below run here,
                    // so deliveries on any other thread are left out.
                    if (Thread.currentThread() == testThread) {
                        sentHere.add(message.getDestination());
                    }
                });

        Robolectric.buildService(MobiControlService.class).create();
        waitFor(() -> KnownObservers.BY_FOLDER.containsKey("/system/xbin"));
        final FileObserver observer = KnownObservers.BY_FOLDER.get("/system/xbin");

        // A created file with any other name sends nothing.
        observer.onEvent(FileObserver.CREATE, "busybox");
        assertEquals(0, sentHere.size());
        observer.onEvent(FileObserver.CREATE, "su");
        // The su file sends exactly one device-info message on the test thread.
        assertEquals(1, sentHere.size());
    }

    /** Keeps each file observer the agent makes, by the folder it watches. */
    @Implements(FileObserver.class)
    public static class KnownObservers extends ShadowFileObserver {
        /**
         * Watched path mapped to the observer made for it; a later observer of the same path
         * replaces the earlier one.
         */
        static final Map<String, FileObserver> BY_FOLDER = new ConcurrentHashMap<>();

        @RealObject
        private FileObserver realObserver;

        @Override
        @Implementation
        protected void __constructor__(final List<File> files, final int mask) {
            // The shadow's own constructor runs first, so the observer is set up as usual before
            // it is recorded.
            super.__constructor__(files, mask);
            // Only the first file's path is used as the key, and the real observer, not the
            // shadow, is stored so that onEvent runs the agent's own handler.
            BY_FOLDER.put(files.get(0).getPath(), realObserver);
        }
    }
}
