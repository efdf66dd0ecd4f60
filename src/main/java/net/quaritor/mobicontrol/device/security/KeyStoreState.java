package net.quaritor.mobicontrol.device.security;

/**
 * State of the device's credential storage.
 */
public enum KeyStoreState {
    /** Unlocked: keys and certificates can be installed. */
    USABLE,
    /** A lock screen credential is set but the storage is locked. */
    LOCKED,
    /** No lock screen credential, so the storage cannot hold keys yet. */
    UNINITIALIZED
}
