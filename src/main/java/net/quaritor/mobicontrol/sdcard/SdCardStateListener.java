package net.quaritor.mobicontrol.sdcard;

/**
 * Told when a mount's state changes.
 */
public interface SdCardStateListener {
    void onSdCardStateChanged(SdCardMount mount, SdCardState previousState, SdCardState currentState);
}
