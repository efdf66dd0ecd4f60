/*
 * Installs an APK by copying it into a new PackageInstaller session and committing that session
 * with a broadcast status receiver. Every path goes through createSession, which checks the file,
 * sets the package and install location and streams the bytes, and then through commit. The
 * synchronous methods report only whether those two steps succeeded. The async path also records
 * the session id by APK path in a shared map and registers a callback on the main looper; the
 * entry leaves the map when the session finishes, fails to commit or is abandoned.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs applications through a PackageInstaller session, which the agent as device owner commits without asking
 * the user. The synchronous calls return true once the session is committed (the system reports the outcome later
 * to the status receiver); the asynchronous ones tell their listener when the session finishes.
 */
@Singleton
public class PackageInstallerInstallationManager implements ApplicationInstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageInstallerInstallationManager.class);
    /**
     * Action of the status broadcast; the intent is limited to this app's package.
     */
    static final String ACTION_INSTALL_STATUS = "net.quaritor.mobicontrol.appcontrol.INSTALL_STATUS";

    private final Context context;
    private final PackageInstaller packageInstaller;
    /**
     * The running asynchronous sessions by APK path, so they can be abandoned.
     */
    private final Map<String, Integer> asyncSessions = new HashMap<>();

    @Inject
    public PackageInstallerInstallationManager(final Context context) {
        this.context = context;
        // The installer is fetched once; every session here is created, opened and abandoned
        // through it.
        packageInstaller = context.getPackageManager().getPackageInstaller();
    }

    @Override
    public boolean installApplication(final String apkFilePath, final StorageType storageType) {
        try {
            // createSession runs first and throws on a bad APK, so commit is reached only with a
            // fully written session.
            commit(createSession(apkFilePath, storageType));
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not install {}", apkFilePath, e);
            return false;
        }
    }

    /**
     * The device owner installs silently, so no pending action is raised for the listener.
     */
    @Override
    public boolean installApplication(final String apkFilePath, final StorageType storageType,
                                      final PendingActionListener listener) {
        // The listener is ignored; the result is the same as the two-argument call.
        return installApplication(apkFilePath, storageType);
    }

    @Override
    public boolean updateApplication(final String apkFilePath) {
        return installApplication(apkFilePath, StorageType.INTERNAL_MEMORY);
    }

    @Override
    public boolean updateApplication(final String apkFilePath, final PendingActionListener listener) {
        return updateApplication(apkFilePath);
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void installApplicationAsync(final String apkFilePath, final StorageType storageType,
                                        final ApplicationInstallationListener installationListener) {
        final int sessionId;
        try {
            // A failure here leaves no session behind, since createSession abandons its own, so
            // the listener can be told false at once.
            sessionId = createSession(apkFilePath, storageType);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not install {}", apkFilePath, e);
            installationListener.onApplicationInstallationFinished(false);
            return;
        }
        // The map is shared with the callback on the main looper and with abandon calls, so every
        // access locks it.
        synchronized (asyncSessions) {
            // A second async install of the same path overwrites the earlier id, so only the
            // latest session can be abandoned by path.
            asyncSessions.put(apkFilePath, sessionId);
        }
        final FinishedSessionCallback callback = new FinishedSessionCallback(sessionId, apkFilePath, installationListener);
        // Registered before commit so that a quick finish is not missed; callbacks arrive on the
        // main looper.
        packageInstaller.registerSessionCallback(callback, new Handler(Looper.getMainLooper()));
        try {
            commit(sessionId);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not install {}", apkFilePath, e);
            // On a failed commit the callback is dropped and the session abandoned, which also
            // removes the map entry, before the listener hears false.
            packageInstaller.unregisterSessionCallback(callback);
            abandonAsyncInstallation(apkFilePath, installationListener);
            installationListener.onApplicationInstallationFinished(false);
        }
    }

    @Override
    public void updateApplicationAsync(final String apkFilePath, final ApplicationInstallationListener installationListener) {
        installApplicationAsync(apkFilePath, StorageType.INTERNAL_MEMORY, installationListener);
    }

    @Override
    public void abandonAsyncInstallation(final String apkFilePath, final ApplicationInstallationListener installationListener) {
        final Integer sessionId;
        synchronized (asyncSessions) {
            // Removing under the lock means a path is abandoned at most once; an unknown or
            // finished path does nothing.
            sessionId = asyncSessions.remove(apkFilePath);
        }
        if (sessionId != null) {
            LOGGER.debug("abandoning installation of {}", apkFilePath);
            packageInstaller.abandonSession(sessionId);
        }
    }

    private int createSession(final String apkFilePath, final StorageType storageType) throws IOException {
        final File apk = new File(apkFilePath);
        final PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFilePath, 0);
        // The file must exist and parse as a package archive; its package name is needed for the
        // session parameters.
        if (!apk.isFile() || info == null) {
            throw new IOException("Not a readable APK: " + apkFilePath);
        }
        final PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(info.packageName);
        // SD_CARD prefers external storage; every other storage type installs internally only.
        params.setInstallLocation(storageType == StorageType.SD_CARD
                ? PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL : PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        final int sessionId = packageInstaller.createSession(params);
        // The file stream, write stream and session close in reverse order, after fsync has
        // flushed the written bytes.
        try (PackageInstaller.Session session = packageInstaller.openSession(sessionId);
             OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
             InputStream in = new FileInputStream(apk)) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            session.fsync(out);
        } catch (IOException | RuntimeException e) {
            // A partly written session is abandoned before the error is rethrown, so a failed copy
            // leaves no session.
            packageInstaller.abandonSession(sessionId);
            throw e;
        }
        LOGGER.debug("session {} for {} ({})", sessionId, apkFilePath, info.packageName);
        return sessionId;
    }

    private void commit(final int sessionId) throws IOException {
        try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
            // The session id doubles as the PendingIntent request code, so each session gets its
            // own status intent rather than updating another's.
            session.commit(statusReceiver(sessionId));
        }
    }

    private IntentSender statusReceiver(final int requestCode) {
        final Intent intent = new Intent(ACTION_INSTALL_STATUS).setPackage(context.getPackageName());
        // FLAG_MUTABLE lets the installer add its status extras to the intent; FLAG_UPDATE_CURRENT
        // refreshes an existing one with the same code.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
    }

    /**
     * Tells the listener once its session has finished and forgets the session.
     */
    private final class FinishedSessionCallback extends PackageInstaller.SessionCallback {
        private final int sessionId;
        private final String apkFilePath;
        private final ApplicationInstallationListener listener;

        FinishedSessionCallback(final int sessionId, final String apkFilePath, final ApplicationInstallationListener listener) {
            this.sessionId = sessionId;
            this.apkFilePath = apkFilePath;
            this.listener = listener;
        }

        /**
         * Only onFinished matters; the other callbacks are left empty.
         */
        @Override
        public void onCreated(final int id) {
        }

        @Override
        public void onBadgingChanged(final int id) {
        }

        @Override
        public void onActiveChanged(final int id, final boolean active) {
        }

        @Override
        public void onProgressChanged(final int id, final float progress) {
        }

        @Override
        public void onFinished(final int id, final boolean success) {
            // A registered callback hears about every session, so events of other sessions are
            // skipped.
            if (id != sessionId) {
                return;
            }
            // Unregistering and dropping the map entry first keeps a finished session from being
            // abandoned later or reported twice.
            packageInstaller.unregisterSessionCallback(this);
            synchronized (asyncSessions) {
                asyncSessions.remove(apkFilePath);
            }
            LOGGER.debug("installation of {} finished: {}", apkFilePath, success);
            listener.onApplicationInstallationFinished(success);
        }
    }
}
