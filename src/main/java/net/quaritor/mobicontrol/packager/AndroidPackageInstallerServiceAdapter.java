/*
 * Drives package installation from stored descriptors to PackageInstaller sessions. Scheduled
 * packages enter through installScheduledPackage, which either installs at once or registers a
 * schedule that later calls install(id). Manual packages go straight to installNow. installNow
 * runs installApks, which chains unpackApks, readApkPackageName and installApk, and turns any
 * exception into a PackageInstallationStatus. Commits and uninstalls finish asynchronously, and
 * the platform reports their outcome as broadcasts with ACTION_PACKAGE_STATUS, so an OK status
 * means every session or request was handed over, not that the apps are installed yet.
 */
package net.quaritor.mobicontrol.packager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.packager.exception.PackageAPKException;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.PackageInstallationListener;
import net.quaritor.mobicontrol.packager.pcg.PackageUtils;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs packages on Android. A package file is a zip archive; each APK in it, in archive order,
 * is unpacked to the package temp folder and installed through a PackageInstaller session. A
 * server package outside its install window is deferred to its schedule. Server packages are
 * reported and stored after each attempt; manual installations only tell their listener.
 */
@Singleton
public class AndroidPackageInstallerServiceAdapter implements PackageInstallerServiceAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidPackageInstallerServiceAdapter.class);

    /**
     * Action of the status broadcasts the installer sends back. The intent is limited to the
     * agent's own package.
     */
    static final String ACTION_PACKAGE_STATUS = "net.quaritor.mobicontrol.packager.PACKAGE_STATUS";
    /**
     * Compared against the lowercased entry name, so "App.APK" matches as well.
     */
    private static final String APK_EXTENSION = ".apk";

    private final Context context;
    private final PackageDescriptorStorage storage;
    private final PackageStatusReporter statusReporter;
    private final PackageInstallationListenerRegistry listenerRegistry;
    private final Scheduler scheduler;
    private final Environment environment;

    @Inject
    public AndroidPackageInstallerServiceAdapter(final Context context, final PackageDescriptorStorage storage,
                                                 final PackageStatusReporter statusReporter,
                                                 final PackageInstallationListenerRegistry listenerRegistry,
                                                 final Scheduler scheduler, final Environment environment) {
        this.context = context;
        this.storage = storage;
        this.statusReporter = statusReporter;
        this.listenerRegistry = listenerRegistry;
        this.scheduler = scheduler;
        this.environment = environment;
    }

    @Override
    public void installAllScheduledPackages() {
        // Only DOWNLOADED descriptors are installed here. Pending, uninstalling and already
        // processed ones are skipped.
        for (final PackageDescriptor descriptor : storage.getPendingPackages()) {
            if (descriptor.getAction() == PackageAction.DOWNLOADED) {
                installScheduledPackage(descriptor);
            }
        }
    }

    /**
     * Installs now when the install date and windows allow it; otherwise the package is stored and
     * reported as deferred, and its schedule installs it later.
     */
    @Override
    public void installScheduledPackage(final PackageDescriptor pkg) {
        // The decision rests on a schedule built from the descriptor's install date and windows.
        if (pkg.isTimeToInstall(System.currentTimeMillis())) {
            installNow(pkg);
            return;
        }
        LOGGER.debug("Package {} deferred to its install window", pkg.getName());
        pkg.setInstallationStatus(PackageInstallationStatus.DEFFERED);
        storage.saveOrUpdate(pkg);
        statusReporter.reportPackagesStatus(pkg);
        // Only the id is captured, so when the schedule fires, install(id) reloads the stored
        // descriptor. If it was deleted meanwhile, nothing happens.
        final Long id = pkg.getId();
        scheduler.add(pkg.getInstallSchedule(), new ScheduleListener() {
            @Override
            public void onSchedule() {
                install(id);
            }

            @Override
            public void onRemove() {
            }
        });
    }

    @Override
    public void manualInstall(final PackageDescriptor pkg) {
        installNow(pkg);
    }

    @Override
    public void install(final Long pkgId) {
        // An unknown id is ignored silently.
        final Optional<PackageDescriptor> descriptor = storage.findById(pkgId);
        if (descriptor.isPresent()) {
            installNow(descriptor.get());
        }
    }

    /**
     * Removes the apps of the package's APKs, reports the removal and forgets the package.
     */
    @Override
    public void uninstall(final Long pkgId) {
        final Optional<PackageDescriptor> found = storage.findById(pkgId);
        if (!found.isPresent()) {
            return;
        }
        final PackageDescriptor descriptor = found.get();
        // Stays OK unless unpacking or reading an APK fails. Uninstall requests are asynchronous,
        // so OK only means all requests were sent.
        PackageInstallationStatus status = PackageInstallationStatus.OK;
        try {
            final PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            for (final File apk : unpackApks(descriptor)) {
                final String packageName = readApkPackageName(apk);
                LOGGER.debug("Uninstalling {} of package {}", packageName, descriptor.getName());
                // The name's hash serves as the request code, so uninstalls of different apps get
                // separate pending intents.
                installer.uninstall(packageName, statusReceiver(packageName.hashCode()));
            }
        } catch (PackageException e) {
            LOGGER.error("Could not uninstall package {}", descriptor.getName(), e);
            // A failure stops the loop, and apps requested before it are still uninstalled.
            status = PackageInstallationStatus.FILE_FAILED;
        }
        // The descriptor is reported and deleted even after a failure, so no retry follows.
        descriptor.markToBeUninstalled();
        descriptor.setInstallationStatus(status);
        statusReporter.reportPackagesStatus(descriptor);
        storage.delete(pkgId);
    }

    @Override
    public void cleanupAfter(final String packageFile) {
        // packageFile is treated as a folder and only its contents are deleted. listFiles returns
        // null for a missing path or a plain file, and then nothing happens.
        final File[] files = new File(packageFile).listFiles();
        if (files != null) {
            for (final File file : files) {
                deleteRecursively(file);
            }
        }
    }

    private void installNow(final PackageDescriptor descriptor) {
        final PackageInstallationStatus status = installApks(descriptor);
        LOGGER.debug("Package {} installed with status {}", descriptor.getName(), status);
        descriptor.setInstallationStatus(status);

        // The listener is removed before it is called, so it hears about each installation only
        // once.
        final PackageInstallationListener listener = listenerRegistry.getListenerForPackageDescriptor(descriptor);
        if (listener != null) {
            listenerRegistry.removeListener(listener);
            listener.onPackageInstallationFinished(status);
        }
        // Manual installations are neither reported nor stored.
        if (!PackageUtils.isManualInstallation(descriptor)) {
            statusReporter.reportPackagesStatus(descriptor);
            // Marked processed whatever the status, so installAllScheduledPackages won't pick it
            // up again, because its action is no longer DOWNLOADED.
            descriptor.markAsProcessed();
            storage.saveOrUpdate(descriptor);
        }
    }

    private PackageInstallationStatus installApks(final PackageDescriptor descriptor) {
        // Checked before unpacking so a missing file gets its own status instead of
        // INVALID_PACKAGE.
        if (!new File(descriptor.getPackageLocation()).exists()) {
            LOGGER.error("Package file {} not found", descriptor.getPackageLocation());
            return PackageInstallationStatus.FILE_NOT_FOUND;
        }
        try {
            // APKs install one by one. A failure skips the rest, while sessions committed before
            // it stay committed.
            for (final File apk : unpackApks(descriptor)) {
                installApk(apk, readApkPackageName(apk));
            }
            return PackageInstallationStatus.OK;
        } catch (PackageAPKException e) {
            LOGGER.error("Bad APK in package {}", descriptor.getName(), e);
            return PackageInstallationStatus.APK_FORMAT_NOT_CORRECT;
        } catch (PackageException e) {
            LOGGER.error("Bad package {}", descriptor.getName(), e);
            return PackageInstallationStatus.INVALID_PACKAGE;
        } catch (IOException e) {
            LOGGER.error("Could not install package {}", descriptor.getName(), e);
            return PackageInstallationStatus.FILE_FAILED;
        }
    }

    private void installApk(final File apk, final String packageName) throws IOException {
        final PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Names the app the session installs, so the installer can check the APK against it.
        params.setAppPackageName(packageName);
        final int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // apk.length() tells the session the expected size. Both streams are closed before
            // commit, which the session requires.
            try (OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
                 InputStream in = new FileInputStream(apk)) {
                copy(in, out);
                // fsync makes sure the written bytes are persisted before the session is
                // committed.
                session.fsync(out);
            }
            // The session id serves as the request code, so concurrent sessions get separate
            // pending intents.
            session.commit(statusReceiver(sessionId));
        } catch (IOException e) {
            // An abandoned session frees its storage. The exception is rethrown so installApks
            // returns FILE_FAILED.
            installer.abandonSession(sessionId);
            throw e;
        }
    }

    private IntentSender statusReceiver(final int requestCode) {
        final Intent intent = new Intent(ACTION_PACKAGE_STATUS).setPackage(context.getPackageName());
        // FLAG_MUTABLE lets the installer add its status extras to the intent. FLAG_UPDATE_CURRENT
        // reuses a pending intent with the same request code and replaces its extras.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
    }

    private String readApkPackageName(final File apk) throws PackageAPKException {
        // Flags 0 are enough to get the package name. The result is null when the file cannot be
        // parsed as an APK.
        final PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        if (info == null || info.packageName == null) {
            throw new PackageAPKException(apk.getName(), "Not a readable APK: " + apk.getName());
        }
        return info.packageName;
    }

    /**
     * Unpacks the package's APKs to the temp folder, under the package's name.
     */
    private List<File> unpackApks(final PackageDescriptor descriptor) throws PackageException {
        // One folder per package name. An APK with the same file name as a previous one overwrites
        // it.
        final File folder = new File(environment.getPackageTempFolder(), descriptor.getName());
        final List<File> apks = new ArrayList<>();
        try (ZipFile zip = new ZipFile(descriptor.getPackageLocation())) {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                // Entry paths are flattened, so "apps/a.apk" is written as folder/a.apk.
                final String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.toLowerCase().endsWith(APK_EXTENSION)) {
                    continue;
                }
                // The folder is created only when the first APK is found. A package without APKs
                // returns an empty list, and installApks then reports OK with nothing installed.
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new PackageException("Could not create " + folder);
                }
                final File apk = new File(folder, name);
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(apk)) {
                    copy(in, out);
                }
                apks.add(apk);
            }
        } catch (ZipException e) {
            // A file that is not a zip archive gets its own message. Any other I/O error is
            // wrapped as is.
            throw new PackageException("Not a package file: " + descriptor.getPackageLocation(), e);
        } catch (IOException e) {
            throw new PackageException(e);
        }
        return apks;
    }

    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        // Copies in 8 KB chunks until end of stream; closing the streams is left to the caller.
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void deleteRecursively(final File file) {
        // Children are deleted first so each folder is empty when its own delete runs. listFiles
        // is null for plain files, which ends the recursion.
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            LOGGER.warn("Could not delete {}", file);
        }
    }
}
