package net.quaritor.mobicontrol.featurecontrol

/**
 * Bluetooth contact sharing lock.
 */
interface DisableBluetoothContactSharingManager : BooleanFeatureManager
