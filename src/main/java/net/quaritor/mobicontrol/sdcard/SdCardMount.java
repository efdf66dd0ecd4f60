/*
 * Wraps one mount point and forwards each storage query and action for it to the SdCardManager it
 * was built with. It also keeps a set of state listeners and the last state it reported.
 * updateListeners reads the current state and notifies listeners only when that state differs,
 * then records it. Identity rests on the mount point path: equals, hashCode and compareTo all go
 * through the File.
 */
package net.quaritor.mobicontrol.sdcard;

import com.google.common.base.Objects;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Describes a mount point and whether it's removable, as well as allowing a new listener to get state changes
 * for that mount point.
 */
public class SdCardMount implements Comparable<SdCardMount> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SdCardMount.class);

    private final SdCardManager sdCardManager;
    private final File mountPoint;
    private final boolean emulated;
    private final boolean removable;
    /**
     * Starts as SD_CARD_UNKNOWN, so the first updateListeners call that reads a known state
     * reports a change from unknown.
     */
    private SdCardState previousState;

    /**
     * Guarded by this object's lock; add, remove and the notify loop are all synchronized, so
     * these methods never change the set while it is being iterated.
     */
    private final Set<SdCardStateListener> listeners;

    SdCardMount(final SdCardManager sdCardManager, final File mountPoint, final boolean emulated, final boolean removable) {
        this.sdCardManager = sdCardManager;
        this.mountPoint = mountPoint;
        this.emulated = emulated;
        this.removable = removable;
        this.previousState = SdCardState.SD_CARD_UNKNOWN;

        this.listeners = new HashSet<SdCardStateListener>();
    }

    @Override
    public String toString() {
        // Asks the manager for the live state and falls back to SD_CARD_UNKNOWN on failure, so
        // printing a mount does not throw SdCardException.
        SdCardState currentState = SdCardState.SD_CARD_UNKNOWN;
        try {
            currentState = getState();
        } catch (final SdCardException e) {
            LOGGER.warn("Failed reading state");
        }
        return "SdCardMount: mountPoint=" + mountPoint.toString() + ", removal=" + removable
                + ", previousState="+previousState + ", currentState="+currentState;
    }

    public File getMountPoint() {
        return mountPoint;
    }

    public SdCardState getState() throws SdCardException {
        return this.sdCardManager.getSdCardState(mountPoint);
    }

    public SdCardResult mount() throws SdCardException {
        return sdCardManager.mount(mountPoint);
    }

    public void unmount(final boolean force) throws SdCardException {
        sdCardManager.unmount(mountPoint, force);
    }

    public SdCardResult format() throws SdCardException {
        return sdCardManager.format(mountPoint);
    }

    public boolean isEmulated() {
        return emulated;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isMountedReadOnly() throws SdCardException {
        return sdCardManager.isMountedReadOnly(mountPoint);
    }

    public int[] getStorageUsers() throws SdCardException {
        return sdCardManager.getStorageUsers(mountPoint);
    }

    public boolean stopStorageUsers() throws SdCardException {
        return sdCardManager.stopStorageUsers(mountPoint);
    }

    synchronized void updateListeners() {
        try {
            final SdCardState currentState = getState();
            // only call listeners if the state has actually changed
            if (previousState != currentState) {
                for (final SdCardStateListener listener : listeners) {
                    listener.onSdCardStateChanged(this, previousState, currentState);
                }

                // Updated only after every listener has run; a runtime exception from a listener
                // escapes before this line, so the same change is reported again on the next call.
                previousState = currentState;
            }
        } catch (final SdCardException e) {
            // On a read failure previousState is left unchanged, so no listener is called and the
            // next successful read is compared against the last reported state.
            LOGGER.error("Can't get SD card state");
        }
    }

    public synchronized void addListener(final SdCardStateListener listener) throws SdCardException {
        listeners.add(listener);
    }

    public synchronized void removeListener(final SdCardStateListener listener) throws SdCardException {
        listeners.remove(listener);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Two mounts are equal when their File paths compare equal, which matches hashCode using
        // only mountPoint; the flags and the manager are ignored.
        return this.compareTo((SdCardMount) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mountPoint);
    }

    @Override
    public int compareTo(final SdCardMount mount) {
        // Orders mounts by File.compareTo, a lexicographic comparison of the path names.
        return this.getMountPoint().compareTo(mount.getMountPoint());
    }
}
