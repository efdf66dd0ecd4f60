package net.quaritor.mobicontrol.appcontrol;

/**
 * Where an application or data lives: the device's internal memory or its SD card.
 */
public enum StorageType {
    INTERNAL_MEMORY,
    SD_CARD
}
