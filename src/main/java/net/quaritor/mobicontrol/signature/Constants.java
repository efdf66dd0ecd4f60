/*
 * Holds fixed signature hash strings. ApplicationSignatureDetector compares them with equals
 * against a package's signature hash, so a match needs the exact characters, including letter
 * case.
 */
package net.quaritor.mobicontrol.signature;

public final class Constants {

    /**
     * Package-private, so only this package can read these two; the others are public.
     */
    static final String GENERIC_PLUGIN_HASH_SIGNATURE = "45365649D0F5DFA29F9E36B9D5AD550CB36F7F13";
    public static final String SOTI_RELEASE_HASH_SIGNATURE = "38ACD18C795012FC5B86F487E2402B0E1FB29472";
    static final String REM_RELEASE_HASH_SIGNATURE = "9A2ABDCDE0CD0C93031B24E595709BE696FBF74F";
    public static final String SOTI_INTERNAL_HASH_SIGNATURE = "456EBC0008D7AACAB40B8F3099808DAC2700B0A4";

    /**
     * These SHA_256-suffixed values are 64 characters long; ApplicationSignatureDetector checks
     * only the four unsuffixed ones.
     */
    public static final String GENERIC_PLUGIN_HASH_SIGNATURE_SHA_256 = "A62387D47AAEE6C34D203DF339BA292D887E893CB84DD58DA00250F7E2FD354F";
    public static final String SOTI_RELEASE_HASH_SIGNATURE_SHA_256 = "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67";
    public static final String SOTI_INTERNAL_HASH_SIGNATURE_SHA_256 = "01D88E55AF734523DCE7727DC7620ED4D9220B21410127679456E4D4E7417D20";

    /**
     * The private constructor blocks instantiation, so the class only groups constants.
     */
    private Constants() {
    }
}
