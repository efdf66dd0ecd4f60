package net.quaritor.mobicontrol.sdcard;

/**
 * The outcome of a mount or format request.
 */
public enum SdCardResult {
    SUCCESS,
    FAILURE,
    NOT_SUPPORTED
}
