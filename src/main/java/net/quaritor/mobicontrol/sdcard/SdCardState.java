package net.quaritor.mobicontrol.sdcard;

/**
 * The state of a storage mount, after Android's media states.
 */
public enum SdCardState {
    SD_CARD_UNKNOWN,
    SD_CARD_REMOVED,
    SD_CARD_UNMOUNTED,
    SD_CARD_CHECKING,
    SD_CARD_NOFS,
    SD_CARD_MOUNTED,
    SD_CARD_MOUNTED_READ_ONLY,
    SD_CARD_SHARED,
    SD_CARD_BAD_REMOVAL,
    SD_CARD_UNMOUNTABLE
}
