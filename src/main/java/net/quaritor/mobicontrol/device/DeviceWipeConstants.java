/*
 * Holds broadcast action names used for device resets and the int codes that choose between wiping
 * internal storage only or internal plus external storage.
 */
package net.quaritor.mobicontrol.device;

/**
 * Provides constants for device wipe.
 */
@SuppressWarnings("MagicNumber")
public final class DeviceWipeConstants {

    public static final String RESET_INTERNAL_BROADCAST = "android.intent.action.MASTER_CLEAR";
    public static final String RESET_INTERNAL_EXT_BROADCAST = "com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET";
    public static final int WIPE_TYPE_INTERNAL_ONLY = 0;
    public static final int WIPE_TYPE_INTERNAL_EXTERNAL = 1;

    private DeviceWipeConstants() {
    }
}
