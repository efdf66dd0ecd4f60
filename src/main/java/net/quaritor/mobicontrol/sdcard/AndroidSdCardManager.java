/*
 * Presents the device's storage volumes as SdCardMount objects, cached in a map keyed by mount
 * directory. Every volume query goes through readMounts, which merges the volumes StorageManager
 * reports now with directories added through addMountPoint. It creates mounts for new directories
 * and drops those no longer present. Callers therefore get the same SdCardMount instance for a
 * directory for as long as it stays present. Media state is read from Environment per directory,
 * apart from the cache.
 */
package net.quaritor.mobicontrol.sdcard;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The device's storage volumes as Android's StorageManager lists them. Android lets an app read them but not
 * mount, format or share them, so those requests are refused.
 */
@Singleton
public class AndroidSdCardManager implements SdCardManager {
    private final Context context;
    private final StorageManager storageManager;
    /**
     * LinkedHashMap keeps mounts in the order they were first seen, which is the order getMounts
     * and getExternalEnvironmentStorageDirs return. Access is guarded by this object's lock.
     */
    private final Map<File, SdCardMount> mounts = new LinkedHashMap<>();
    /**
     * Directories added by hand count as present on every refresh, so pruning never removes them.
     */
    private final Set<File> addedMounts = new HashSet<>();
    /**
     * CopyOnWriteArraySet lets listeners be added or removed while another thread iterates, and it
     * ignores duplicates.
     */
    private final Set<SdCardStateListener> listeners = new CopyOnWriteArraySet<>();

    @Inject
    public AndroidSdCardManager(final Context context) {
        this.context = context;
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Synchronized together with addMountPoint because both change mounts. It returns a copy, so
     * callers can iterate without holding the lock.
     */
    private synchronized List<SdCardMount> readMounts() {
        final Set<File> present = new HashSet<>(addedMounts);
        for (final StorageVolume volume : storageManager.getStorageVolumes()) {
            final File directory = volume.getDirectory();
            if (directory != null) {
                present.add(directory);
            }
            // Volumes with a null directory are skipped. An existing mount is kept as it is, so
            // its emulated and removable flags are the ones from when it was first seen.
            if (directory != null && !mounts.containsKey(directory)) {
                mounts.put(directory, new SdCardMount(this, directory, volume.isEmulated(), volume.isRemovable()));
            }
        }
        // Removing through keySet also removes the map entries, pruning volumes that vanished
        // since the last call. For example, a card taken out since the previous query drops out
        // here.
        mounts.keySet().retainAll(present);
        return new ArrayList<>(mounts.values());
    }

    /**
     * Matching uses File.equals on the path, so a different spelling of the same directory is not
     * found and throws.
     */
    private SdCardMount find(final File mount) throws SdCardException {
        for (final SdCardMount sdCardMount : readMounts()) {
            if (sdCardMount.getMountPoint().equals(mount)) {
                return sdCardMount;
            }
        }
        throw new SdCardException("no storage at " + mount);
    }

    @Override
    public boolean hasNonEmulatedStorage() throws SdCardException {
        // Returns false when no mounts are known.
        for (final SdCardMount mount : readMounts()) {
            if (!mount.isEmulated()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isStorageEmulated() {
        // Asks the platform about primary external storage only, without consulting the cached
        // mounts.
        return Environment.isExternalStorageEmulated();
    }

    @Override
    public boolean hasRemovableStorage() throws SdCardException {
        for (final SdCardMount mount : readMounts()) {
            if (mount.isRemovable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<File> getExternalEnvironmentStorageDirs() throws SdCardException {
        final List<File> dirs = new ArrayList<>();
        for (final SdCardMount mount : readMounts()) {
            dirs.add(mount.getMountPoint());
        }
        return dirs;
    }

    @Override
    public File[] getExternalFilesDirs() {
        return context.getExternalFilesDirs(null);
    }

    @Override
    public List<SdCardMount> getMounts() {
        return readMounts();
    }

    @Override
    public SdCardState getSdCardState(final File mount) {
        // Any state string not listed below maps to SD_CARD_UNKNOWN.
        switch (Environment.getExternalStorageState(mount)) {
            case Environment.MEDIA_MOUNTED:
                return SdCardState.SD_CARD_MOUNTED;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                return SdCardState.SD_CARD_MOUNTED_READ_ONLY;
            case Environment.MEDIA_REMOVED:
                return SdCardState.SD_CARD_REMOVED;
            case Environment.MEDIA_UNMOUNTED:
                return SdCardState.SD_CARD_UNMOUNTED;
            case Environment.MEDIA_CHECKING:
                return SdCardState.SD_CARD_CHECKING;
            case Environment.MEDIA_NOFS:
                return SdCardState.SD_CARD_NOFS;
            case Environment.MEDIA_SHARED:
                return SdCardState.SD_CARD_SHARED;
            case Environment.MEDIA_BAD_REMOVAL:
                return SdCardState.SD_CARD_BAD_REMOVAL;
            case Environment.MEDIA_UNMOUNTABLE:
                return SdCardState.SD_CARD_UNMOUNTABLE;
            default:
                return SdCardState.SD_CARD_UNKNOWN;
        }
    }

    @Override
    public void disableUsbShare() throws SdCardException {
        throw new SdCardException("USB storage sharing is not available to apps");
    }

    @Override
    public void enableUsbShare() throws SdCardException {
        throw new SdCardException("USB storage sharing is not available to apps");
    }

    @Override
    public void mountAll() throws SdCardException {
        throw new SdCardException("mounting is not available to apps");
    }

    @Override
    public boolean isUsbShareEnabled() {
        return false;
    }

    @Override
    public boolean isUsbShareConnected() {
        return false;
    }

    @Override
    public boolean hasRemovalMounts() throws SdCardException {
        return hasRemovableStorage();
    }

    @Override
    public SdCardMount getDefaultMount() throws SdCardException {
        // The primary volume's directory must be among the present mounts, or find throws. If that
        // directory is null, find gets null, matches nothing and throws.
        return find(storageManager.getPrimaryStorageVolume().getDirectory());
    }

    @Override
    public SdCardResult format(final File mount) {
        return SdCardResult.NOT_SUPPORTED;
    }

    @Override
    public SdCardResult mount(final File mount) {
        return SdCardResult.NOT_SUPPORTED;
    }

    @Override
    public void unmount(final File mount, final boolean force) throws SdCardException {
        throw new SdCardException("unmounting is not available to apps");
    }

    @Override
    public void unmountAll() throws SdCardException {
        throw new SdCardException("unmounting is not available to apps");
    }

    @Override
    public boolean isMountEmulated(final File mount) throws SdCardException {
        return find(mount).isEmulated();
    }

    @Override
    public boolean isMountRemovable(final File mount) throws SdCardException {
        return find(mount).isRemovable();
    }

    @Override
    public boolean isMountedReadOnly(final File mount) {
        // Only the read-only mounted state counts. Any other state, including unknown, gives
        // false.
        return getSdCardState(mount) == SdCardState.SD_CARD_MOUNTED_READ_ONLY;
    }

    @Override
    public int[] getStorageUsers(final File mount) {
        return new int[0];
    }

    @Override
    public boolean stopStorageUsers(final File mount) {
        return false;
    }

    /**
     * A hand-added directory is marked removable and not emulated, and it persists across
     * refreshes. A directory already known keeps its existing flags.
     */
    @Override
    public synchronized void addMountPoint(final File mount) {
        addedMounts.add(mount);
        if (!mounts.containsKey(mount)) {
            mounts.put(mount, new SdCardMount(this, mount, false, true));
        }
    }

    @Override
    public void addSdCardStateListener(final SdCardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSdCardStateListener(final SdCardStateListener listener) {
        listeners.remove(listener);
    }
}
