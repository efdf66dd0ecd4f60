package net.quaritor.mobicontrol.installconfig

/**
 * Installation type description
 *
 * !!! DO NOT CHANGE ORDER OF VALUES !!!
 */
enum class InstallationType {
    /**
     * Sent by ordinal under TYPE, so reordering changes what receivers read.
     */
    PACKAGE, PAYLOAD;
}
