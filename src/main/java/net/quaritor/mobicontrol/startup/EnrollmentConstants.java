/*
 * String keys for enrollment inputs and flags. The private constructor prevents instances.
 */
package net.quaritor.mobicontrol.startup;

public final class EnrollmentConstants {
    public static final String ENROLLMENT_ID_INPUT = "enrollment_id_input";
    public static final String ENROLLMENT_INPUT_PREFERENCE = "enrollment_input";
    public static final String MC_SETUP_KEYS_INPUT = "mc_setup_keys_input";
    public static final String IS_MC_SETUP_ENROLL = "is_mc_setup_enroll";
    public static final String IS_AUTO_ENROLL = "is_auto_enroll";

    private EnrollmentConstants() {
        // constant class
    }
}
