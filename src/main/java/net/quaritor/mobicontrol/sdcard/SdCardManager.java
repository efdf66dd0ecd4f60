package net.quaritor.mobicontrol.sdcard;

import java.io.File;
import java.util.List;

/**
 * Interface for working with different storage mechanisms on a device.
 */
public interface SdCardManager {

    /**
     * Mount-specific methods take the File mount point. SdCardMount forwards its own mount point
     * to each of them and compares successive getSdCardState results with != to decide whether to
     * notify listeners.
     */
    public boolean hasNonEmulatedStorage() throws SdCardException;

    /*
     * Whether the primary external storage is emulated.<br> <br>
     * If true, data stored on the {@link Environment#getExternalStorageDirectory() primary external storage} will be stored on the same device's
     * {@link Environment#getDataDirectory() internal device storage} and no other physical device storage exists.<br>
     * If false, data stored on the {@link Environment#getExternalStorageDirectory() primary external storage} will be stored on a separate partition of the
     * device's {@link Environment#getDataDirectory() internal device storage} or on external media so other device storage will exist.
     * 
     * @return true if the primary external storage is emulated from internal device storage, false otherwise.
     */
    public boolean isStorageEmulated() throws SdCardException;

    public boolean hasRemovableStorage() throws SdCardException;

    /**
     * Returns mount points for emulated devices on the system.
     * @return
     *         the primary external storage plus any devices that are considered to be emulated. If primary external storage is non-existent the list will be empty.
     */
    public List<File> getExternalEnvironmentStorageDirs() throws SdCardException;

    /**
     * Returns absolute paths to application-specific directories on all shared/external storage devices where the application can place persistent files it
     * owns. These files are internal to the application, and not typically visible to the user as media.<br>
     * <br>
     * This is like {@link Context#getFilesDir()} in that these files will be deleted when the application is uninstalled. However, there are some important
     * differences:
     * <ul>
     * <li>Shared storage may not always be available, since removable media can be ejected by the user. Media state can be checked using
     * {@link Environment#getExternalStorageState(File)}.</li>
     * <li>There is no security enforced with these files. For example, any application holding
     * {link: android.Manifest.permission#WRITE_EXTERNAL_STORAGE} can write to these files.</li>
     * </ul>
     * <strong>Note:</strong> the first item in the array is the canonical primary shared/external storage.
     * 
     * @return The paths of the directories holding application files. If the external storage is unmounted, an empty array will be returned.
     */
    public File[] getExternalFilesDirs() throws SdCardException;

    /**
     * Returns a list of current mounts.
     * 
     * @return list of values which are system internal mount points
     */
    public List<SdCardMount> getMounts() throws SdCardException;

    /**
     * Returns the current state for the specified mount.
     * 
     * @param mount
     *            directory, as returned by {@link #getMounts()}.
     * @return current SD card state for the specified mount
     */
    public SdCardState getSdCardState(final File mount) throws SdCardException;

    /**
     * Press the usbConnect button.
     *
     * @throws SdCardException
     */
    void disableUsbShare() throws SdCardException;

    /**
     * Press the usbConnect button.
     *
     * @throws SdCardException
     */
    void enableUsbShare() throws SdCardException;

    /**
     * Counterpart of unmountAll. Like it, mountAll returns no result, so failure shows only as
     * SdCardException.
     */
    void mountAll() throws SdCardException;

    /**
     * Returns true if USB storage is enabled.
     * NOTE: This will be false when the host connector is connected via serial.
     * @return System Property that represents USB Mass storage 'on' state
     * @throws SdCardException
     */
    boolean isUsbShareEnabled() throws SdCardException;

    boolean isUsbShareConnected() throws SdCardException;

    /**
     * SdCardMount.isRemovable reports the flag fixed at construction, not a fresh query through
     * this interface.
     */
    public boolean hasRemovalMounts() throws SdCardException;

    /**
     * Returns the default mounted mount point for the device. This should be external if removable storage exists,
     * internal if not.
     */
    public SdCardMount getDefaultMount() throws SdCardException;

    /**
     * Format a storage mount point. This could be internal or external depending on the passed in mount.
     *
     * @param mount mount point to be formatted.
     * @return result of the format operation
     */
    public SdCardResult format(final File mount) throws SdCardException;

    /**
     * Mount a storage. This assumes that the mount is currently unmounted.
     *
     * @param mount mount point to be mounted.
     * @return result of the mount operation
     */
    public SdCardResult mount(final File mount) throws SdCardException;

    /**
     * Unmount a storage. This assumes that the mount is currently mounted.
     *
     * @param mount mount point to be unmounted.
     */
    public void unmount(final File mount, boolean force) throws SdCardException;

    /**
     * Unmount all storage mount points.
     * 
     */
    public void unmountAll() throws SdCardException;

    /**
     * Tells whether a mount is emulated.
     *
     * @param mount
     *            mount point to check
     * @return true if emulated, false if not.
     */
    public boolean isMountEmulated(final File mount) throws SdCardException;

    /**
     * Tells whether a mount is removal.
     *
     * @param mount
     *            mount point to check
     * @return true if removal, false if not.
     */
    public boolean isMountRemovable(final File mount) throws SdCardException;

    /**
     * Tells whether a mounted file is mounted read only.
     *
     * @param mount
     *            mount point to check
     * @return true if mounted read only, false if not.
     */
    public boolean isMountedReadOnly(final File mount) throws SdCardException;

    /**
     * Tells which IDs the OS uses to access the mount.
     *
     * @param mount
     *            (as returned by {@link #getMounts()})
     * @return array of Linux user IDs.
     */
    public int[] getStorageUsers(final File mount) throws SdCardException;

    /**
     * Tells OS to stop using all storage IDs to access the mount.
     *
     * @param mount
     *            (as returned by {@link #getMounts()})
     * @return whether the call was successful or not
     */
    public boolean stopStorageUsers(final File mount) throws SdCardException;

    /**
     * Add a mount point to the list of watched mounts. Mounts that are not in this list will not be processed.
     *
     * @param mount
     *            mount point to be added
     */
    public void addMountPoint(final File mount);

    /**
     * Register a listener for SD card state changes. Add a mount point to the list of watched.
     *
     * @param listener
     */
    public void addSdCardStateListener(final SdCardStateListener listener) throws SdCardException;

    /**
     * Unregister a listener for SD card state changes. Remove a mount point from the list of watched.
     *
     * @param listener
     */
    public void removeSdCardStateListener(final SdCardStateListener listener) throws SdCardException;
}
