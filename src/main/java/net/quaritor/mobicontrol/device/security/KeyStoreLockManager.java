package net.quaritor.mobicontrol.device.security;

/**
 * Tells whether the credential storage is usable and asks the user to unlock it.
 */
public interface KeyStoreLockManager {
    KeyStoreState getKeyStoreState();

    boolean isKeyStoreUnlocked();

    /**
     * Asks the user to unlock (or set up) credential storage.
     *
     * @param force ask again even when a request is already showing
     */
    void requestUnlock(boolean force);

    /**
     * Withdraws a request made by {@link #requestUnlock(boolean)}.
     */
    void cancelUnlock();
}
