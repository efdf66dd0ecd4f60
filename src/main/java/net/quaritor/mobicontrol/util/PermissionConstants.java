/*
 * Holds Android permission names as string constants, so callers share one spelling of each name.
 */
package net.quaritor.mobicontrol.util;

public final class PermissionConstants {

    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private PermissionConstants() {
        throw new UnsupportedOperationException("private constructor");
    }

}
