/*
 * Collects integer codes and string keys into nested holder classes, one per named set, so other
 * code can compare and switch on plain ints and look up entries by exact key text. No logic or
 * state lives here: every class has only a private constructor and static final fields, so each
 * nested class is just a namespace. Most int sets are code lists where only equality is
 * meaningful, while a few use distinct powers of two that combine with | and test with &. Since
 * ints carry no type, a value from one set compares freely against another set's constants, and
 * several sets reuse a name with a different number.
 */
package net.quaritor;

/**
 * Being final with a private constructor, it is neither subclassed nor instantiated; it only
 * scopes the nested holders. Every field below is a static final int or String set from a literal,
 * which makes it a compile-time constant: the Java compiler copies the value into each class that
 * reads it, so a changed number or key reaches those classes only when they are recompiled as
 * well.
 */
public final class GeneratedEnums {
    /**
     * Blocks instantiation. Each nested holder repeats this private no-argument constructor, and
     * none declares instance fields or methods, so their members are only ever read statically.
     */
    private GeneratedEnums() {
    }

    /**
     * Each named state is a distinct single bit, so several can be held in one int at once:
     * RUNNING_SCRIPT | RUNNING_HTTP_FILE_SERVICE is 2 | 32 = 34, and (34 & RUNNING_SCRIPT) != 0
     * detects the script bit while 34 & INSTALLING_PACKAGE is 0. There is no zero constant, so a
     * value of 0 carries none of the states.
     */
    public static final class XtHubStatus {
        private XtHubStatus() {
        }

        public static final int INSTALLING_PACKAGE = 1;
        public static final int RUNNING_SCRIPT = 2;
        /**
         * The sequence jumps from 2 to 16, leaving bits 4 and 8 unnamed; a state added here needs
         * a bit no other constant in this class uses, or & tests on a combined value would report
         * two states for one bit.
         */
        public static final int RUNNING_COMM_FILE_SERVICE = 16;
        public static final int RUNNING_HTTP_FILE_SERVICE = 32;
        public static final int FILE_SERVICE_NOT_CONFIGURED = 64;
    }

    /**
     * INVALID takes 0, so an int field that was never assigned reads as an invalid version rather
     * than as VERSION1; real versions start at 1 and their number equals the digit in the name.
     * The same name INVALID is 5 in the license-status class further down, so these codes are not
     * interchangeable.
     */
    public static final class MobiScanBarcodeProtocolVersion {
        private MobiScanBarcodeProtocolVersion() {
        }

        public static final int INVALID = 0;
        public static final int VERSION1 = 1;
        public static final int VERSION2 = 2;
    }

    /**
     * Eight codes 0 to 7 without gaps. The first six come in pairs where the test variant is its
     * production variant plus one (0/1, 2/3, 4/5), so within a pair value | 1 gives the test
     * member and value & ~1 the production member; codes 6 and 7 are outside that pairing. Zero
     * names a real service type, not an unknown one, so an unset int selects PRODUCTION_APP_STORE.
     */
    public static final class MessagingServiceType {
        private MessagingServiceType() {
        }

        public static final int PRODUCTION_APP_STORE = 0;
        public static final int TEST_APP_STORE = 1;
        public static final int PRODUCTION_ENTERPRISE = 2;
        public static final int TEST_ENTERPRISE = 3;
        public static final int PRODUCTION_MAC_APP_STORE = 4;
        public static final int TEST_MAC_APP_STORE = 5;
        public static final int GCM = 6;
        public static final int FCM = 7;
    }

    /**
     * Apart from NONE, each kind is its own power of two from 1 to 64, so a set of kinds packs
     * into one int: ORing the kinds 2 and 4 gives 6, then 6 & 4 != 0 shows kind 4 present and 6 &
     * 8 == 0 shows kind 8 absent. A new kind needs an unused bit such as 128 to keep these tests
     * apart.
     */
    public static final class LicenseObjectType {
        private LicenseObjectType() {
        }

        /**
         * NONE is 0, the empty set; x & NONE is always 0, so NONE cannot be detected with &, only
         * with x == NONE.
         */
        public static final int NONE = 0;
        public static final int SAMSUNG_ELM = 1;
        public static final int WEBROOT_ANTIVIRUS = 2;
        public static final int WEBROOT_WEB_FILTER = 4;
        public static final int SAMSUNG_KNOX_MONTHLY = 8;
        public static final int SAMSUNG_KNOX_PERPETUAL = 16;
        public static final int SAMSUNG_KNOX_ELM = 32;
        public static final int SAMSUNG_KPE = 64;
    }

    /**
     * Seven codes 0 to 6 with no gaps; UNKNOWN is 0, so an unset int reads as unknown. INVALID
     * here is 5, unlike INVALID = 0 in the barcode protocol class above, and the attestation class
     * below reuses UNKNOWN = 0 but none of the other numbers.
     */
    public static final class KnoxLicenseStatus {
        private KnoxLicenseStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int VALID = 1;
        public static final int EXPIRED = 2;
        public static final int TERMINATED = 3;
        public static final int FAILED_TO_ACTIVATE = 4;
        public static final int INVALID = 5;
        public static final int DEACTIVATED = 6;
    }

    /**
     * Value 1 is skipped: codes are 0 and then 2 to 5, so an input of 1 equals none of these
     * constants and falls through any comparison chain built from them. status >= PASSED matches
     * exactly PASSED and FAILED among the named codes, and status < PASSED the unknown,
     * not-started and pending ones.
     */
    public static final class KnoxAttestationStatus {
        private KnoxAttestationStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int NOT_STARTED = 2;
        public static final int PENDING = 3;
        public static final int PASSED = 4;
        public static final int FAILED = 5;
    }

    /**
     * Four codes 0 to 3. UNKNOWN (0), NOT_SUPPORTED (2) and ERROR (3) are separate, so "not
     * supported" must be tested by equality; a test such as capability != SUPPORTED also catches
     * unknown and error.
     */
    public static final class KnoxAttestationCapability {
        private KnoxAttestationCapability() {
        }

        public static final int UNKNOWN = 0;
        public static final int SUPPORTED = 1;
        public static final int NOT_SUPPORTED = 2;
        public static final int ERROR = 3;
    }

    /**
     * Two codes name a pass, PASSED (1) and PASSED_HARDWARE_BACKED (3), with FAILED (2) between
     * them, so passing cannot be written as a numeric range, and a check that compares only with
     * PASSED treats 3 as not passed. UNKNOWN (0) is what an unset int reads as.
     */
    public static final class SafetynetAttestationStatus {
        private SafetynetAttestationStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int PASSED = 1;
        public static final int FAILED = 2;
        public static final int PASSED_HARDWARE_BACKED = 3;
    }

    /**
     * No code is 0, so an unset int matches no method. The values are sparse (85, 86, 95, 130,
     * 180), and several names reappear with other numbers in the device-family class below:
     * ANDROID_PLUS is 95 here and 6 there, WINDOWS_PHONE 130 and 8, LINUX 180 and 12. Passing one
     * class's value where the other is expected matches the wrong entry or nothing.
     */
    public static final class EnrollmentMethod {
        private EnrollmentMethod() {
        }

        public static final int ANDROID = 85;
        public static final int IOS = 86;
        public static final int ANDROID_PLUS = 95;
        public static final int WINDOWS_PHONE = 130;
        public static final int LINUX = 180;
    }

    /**
     * Zero is ACTIVE, so an int left at its default reads as an active device. The sign separates
     * groups: DELETED (-1) and WIPED (-2) are the only negative codes, so mode < 0 selects exactly
     * those two, while 1 to 5 hold the disabled and unenrollment states.
     */
    public static final class DeviceMode {
        private DeviceMode() {
        }

        public static final int ACTIVE = 0;
        public static final int DELETED = -1;
        public static final int WIPED = -2;
        public static final int DISABLED = 1;
        /**
         * Each pending unenrollment code plus 2 gives its completed code: UNENROLL_PENDING_USER 2
         * becomes UNENROLLED_BY_USER 4, and UNENROLL_PENDING_ADMIN 3 becomes UNENROLLED_BY_ADMIN
         * 5; a state inserted between them would break that offset.
         */
        public static final int UNENROLL_PENDING_USER = 2;
        public static final int UNENROLL_PENDING_ADMIN = 3;
        public static final int UNENROLLED_BY_USER = 4;
        public static final int UNENROLLED_BY_ADMIN = 5;
    }

    /**
     * Plain codes, not bits, even though ALL exists: ALL is 1 and I_OS is 3, and 3 & 1 is nonzero
     * only because 3 is odd, while ANDROID_PLUS 6 & 1 is 0, so membership has to be tested with ==
     * and never with &. NOT_SPECIFIED (0) and ALL (1) are distinct codes, and the numbers 4, 13
     * and 14 are not named.
     */
    public static final class DeviceFamily {
        private DeviceFamily() {
        }

        public static final int NOT_SPECIFIED = 0;
        public static final int ALL = 1;
        public static final int WINDOWS_CE = 2;
        public static final int I_OS = 3;
        public static final int ANDROID_PLUS = 6;
        public static final int SCANNER = 7;
        public static final int WINDOWS_PHONE = 8;
        public static final int BLACKBERRY = 9;
        public static final int PRINTER = 10;
        public static final int WINDOWS_RUNTIME = 11;
        public static final int LINUX = 12;
        public static final int CHROME = 15;
        /**
         * Declared after CHROME (15) but numbered 5, filling the gap between I_OS (3) and
         * ANDROID_PLUS (6), so the last declaration here is not the highest code.
         */
        public static final int WINDOWS_DESKTOP = 5;
    }

    /**
     * Twenty codes 0 to 19 without gaps. After PENDING (1) and ACTIVE (2), codes 3 to 16 all carry
     * a FAILED_ prefix, so 3 <= s <= 16 selects them; FAILED_OPTIONAL, however, sits at 18 after
     * REVOKED (17), so a range test alone misses it. UNKNOWN is 0, the reading of an unset int.
     */
    public static final class DeviceKpeLicenseStatus {
        private DeviceKpeLicenseStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int PENDING = 1;
        public static final int ACTIVE = 2;
        public static final int FAILED_UNKNOWN_ERROR = 3;
        public static final int FAILED_NULL_PARAMETERS_ERROR = 4;
        public static final int FAILED_INTERNAL_ERROR = 5;
        public static final int FAILED_INTERNAL_SERVER_ERROR = 6;
        public static final int FAILED_INVALID_LICENSE_ERROR = 7;
        public static final int FAILED_LICENSE_DEACTIVATED_ERROR = 8;
        public static final int FAILED_LICENSE_EXPIRED_ERROR = 9;
        public static final int FAILED_LICENSE_QUANTITY_EXHAUSTED = 10;
        public static final int FAILED_LICENSE_TERMINATED_ERROR = 11;
        public static final int FAILED_NETWORK_DISCONNECTED_ERROR = 12;
        public static final int FAILED_NETWORK_GENERAL_ERROR = 13;
        public static final int FAILED_USER_DID_NOT_ACCEPT_LICENSE_AGREEMENT = 14;
        public static final int FAILED_TEMPORARY = 15;
        public static final int FAILED_PERMANENT = 16;
        public static final int REVOKED = 17;
        /**
         * Outside the 3 to 16 block of other failures; a check for failure codes by range has to
         * include 18 separately.
         */
        public static final int FAILED_OPTIONAL = 18;
        public static final int DECLINED = 19;
    }

    /**
     * Repeats the previous class exactly: the same twenty names carry the same numbers 0 to 19, so
     * the range rules noted there hold here too, and an int from one class names the same state
     * when compared against the other's constants.
     */
    public static final class DeviceKnoxLicenseStatus {
        private DeviceKnoxLicenseStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int PENDING = 1;
        public static final int ACTIVE = 2;
        public static final int FAILED_UNKNOWN_ERROR = 3;
        public static final int FAILED_NULL_PARAMETERS_ERROR = 4;
        public static final int FAILED_INTERNAL_ERROR = 5;
        public static final int FAILED_INTERNAL_SERVER_ERROR = 6;
        public static final int FAILED_INVALID_LICENSE_ERROR = 7;
        public static final int FAILED_LICENSE_DEACTIVATED_ERROR = 8;
        public static final int FAILED_LICENSE_EXPIRED_ERROR = 9;
        public static final int FAILED_LICENSE_QUANTITY_EXHAUSTED = 10;
        public static final int FAILED_LICENSE_TERMINATED_ERROR = 11;
        public static final int FAILED_NETWORK_DISCONNECTED_ERROR = 12;
        public static final int FAILED_NETWORK_GENERAL_ERROR = 13;
        public static final int FAILED_USER_DID_NOT_ACCEPT_LICENSE_AGREEMENT = 14;
        public static final int FAILED_TEMPORARY = 15;
        public static final int FAILED_PERMANENT = 16;
        public static final int REVOKED = 17;
        public static final int FAILED_OPTIONAL = 18;
        public static final int DECLINED = 19;
    }

    /**
     * Zero is NOT_SUPPORTED rather than an unknown state, so an unset int reads as not supported.
     * Codes 1 to 4 rise step by step toward the finished state and the error code comes after them
     * at 5, so "pending or started" is 2 <= s <= 3, while s >= 3 also catches the finished and the
     * error codes.
     */
    public static final class DeviceKnoxifyStatus {
        private DeviceKnoxifyStatus() {
        }

        public static final int NOT_SUPPORTED = 0;
        public static final int KNOXIFIABLE = 1;
        public static final int KNOXIFICATION_PENDING = 2;
        public static final int KNOXIFICATION_STARTED = 3;
        public static final int KNOXIFIED = 4;
        public static final int KNOXIFICATION_ERROR = 5;
    }

    /**
     * Six codes 0 to 5. The same six names open the ELM license class below with the same numbers,
     * but the twenty-code classes above number shared names differently: FAILED_TEMPORARY is 3
     * here and 15 there, REVOKED 5 here and 17 there, so a status must be read against the class
     * it came from.
     */
    public static final class DeviceKnoxElmLicenseStatus {
        private DeviceKnoxElmLicenseStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int PENDING = 1;
        public static final int ACTIVE = 2;
        public static final int FAILED_TEMPORARY = 3;
        public static final int FAILED_PERMANENT = 4;
        public static final int REVOKED = 5;
    }

    /**
     * A two-value flag in int form: 0 means not consumed and 1 consumed, so an unset int reads as
     * not consumed.
     */
    public static final class DeviceKnoxConsumedLicense {
        private DeviceKnoxConsumedLicense() {
        }

        public static final int NOT_CONSUMED = 0;
        public static final int CONSUMED = 1;
    }

    /**
     * Same 0/1 shape as the class above, with 0 as the unset reading; only SUPPORTED (1) marks
     * support.
     */
    public static final class DeviceKnoxCapability {
        private DeviceKnoxCapability() {
        }

        public static final int NOT_SUPPORTED = 0;
        public static final int SUPPORTED = 1;
    }

    /**
     * Codes run 0 to 18 in declaration order with no gaps, so the last entry is the highest and
     * the next free code is 19. REGULAR is 0, which is also what an unset int reads as.
     */
    public static final class DeviceFamilyQualification {
        private DeviceFamilyQualification() {
        }

        public static final int REGULAR = 0;
        public static final int KNOX = 1;
        public static final int ANDROID_WORK = 2;
        public static final int WINDOWS10_PHONE = 3;
        public static final int WINDOWS10_DESKTOP = 4;
        public static final int APPLE_IOS = 5;
        public static final int APPLE_MACUSER = 6;
        public static final int APPLE_MACDEVICE = 7;
        public static final int WINDOWS_HOLO_LENS = 8;
        public static final int ANDROID_WORK_PROFILE = 9;
        public static final int ANDROID_COPE = 10;
        public static final int CHROME = 11;
        public static final int SHARED_IPAD_USER = 12;
        public static final int APPLE_TV = 13;
        public static final int APPLE_IOS_DDM = 14;
        public static final int SHARED_IPAD_USER_DDM = 15;
        public static final int WINDOWS_CLASSIC_VPN_SERVER = 16;
        public static final int WINDOWS_CLASSIC_XT_HUB = 17;
        public static final int WINDOWS_CLASSIC_DESKTOP_SERVER = 18;
    }

    /**
     * Three ordered codes, NOT_SUPPORTED 0 < SUPPORTED 1 < ACTIVE 2, so status >= SUPPORTED
     * matches both supported and active, while status == SUPPORTED excludes active.
     */
    public static final class DeviceElmStatus {
        private DeviceElmStatus() {
        }

        public static final int NOT_SUPPORTED = 0;
        public static final int SUPPORTED = 1;
        public static final int ACTIVE = 2;
    }

    /**
     * Codes 0 to 5 match the six-code class above name for name; this class adds FAILED_OPTIONAL 6
     * and DECLINED 7, which the twenty-code classes number 18 and 19.
     */
    public static final class DeviceElmLicenseStatus {
        private DeviceElmLicenseStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int PENDING = 1;
        public static final int ACTIVE = 2;
        public static final int FAILED_TEMPORARY = 3;
        public static final int FAILED_PERMANENT = 4;
        public static final int REVOKED = 5;
        public static final int FAILED_OPTIONAL = 6;
        public static final int DECLINED = 7;
    }

    /**
     * UNKNOWN is 0. Create and remove each have an in-progress and a failed code, with the failed
     * one numbered lower: CREATE_FAILED 2 and CREATING 3, REMOVE_FAILED 4 and REMOVING 5, so codes
     * 2 to 5 do not run in the order an operation passes through them. LOCKED (6) stands apart.
     */
    public static final class DeviceContainerStatus {
        private DeviceContainerStatus() {
        }

        public static final int UNKNOWN = 0;
        public static final int CREATED = 1;
        public static final int CREATE_FAILED = 2;
        public static final int CREATING = 3;
        public static final int REMOVE_FAILED = 4;
        public static final int REMOVING = 5;
        public static final int LOCKED = 6;
    }

    /**
     * Mostly single-bit codes so a connection description can combine them: WIFI | VPN is 32 |
     * 4096 = 4128, and 4128 & WIFI != 0 detects the Wi-Fi part. Non-cellular kinds use low bits
     * (16, 32, 256, 4096, 65536, 131072); cellular kinds use CSD 1, GPRS 2 and bits from 2097152
     * upward; CELLULAR_ROAMING is 1073741824, so LTE | CELLULAR_ROAMING = 1207959552. UNKNOWN is 0
     * and passes no & test. The *GMASK entries are multi-bit masks for & tests, not single kinds.
     */
    public static final class DeviceConnectionType {
        private DeviceConnectionType() {
        }

        public static final int UNKNOWN = 0;
        public static final int ETHERNET = 16;
        public static final int WIFI = 32;
        public static final int CELLULAR_CSD = 1;
        public static final int CELLULAR_GPRS = 2;
        /**
         * Mask of four bits: 3145731 = 2097152 (EDGE) + 1048576 + 2 (CELLULAR_GPRS) + 1
         * (CELLULAR_CSD); the 1048576 bit has no constant in this class. A value with only EDGE
         * set gives 2097152 & 3145731 != 0, so it passes this mask.
         */
        public static final int CELLULAR2_GMASK = 3145731;
        public static final int EDGE = 2097152;
        public static final int CELLULAR3_G = 4194304;
        public static final int HSDPA = 16777216;
        public static final int HSPAP = 33554432;
        public static final int EHRPD = 67108864;
        public static final int LTE = 134217728;
        /**
         * Sum of five single bits declared around it: CELLULAR3_G 4194304 + UMTS 8388608 + HSDPA
         * 16777216 + HSPAP 33554432 + EHRPD 67108864 = 130023424. UMTS is declared below the mask
         * but is part of it.
         */
        public static final int CELLULAR3_GMASK = 130023424;
        /**
         * Equal to LTE, so for any value the test against this mask gives the same answer as the
         * single-bit test against LTE.
         */
        public static final int CELLULAR4_GMASK = 134217728;
        /**
         * 138412032 is LTE 134217728 plus CELLULAR3_G 4194304, so it overlaps both masks above: a
         * value with only LTE set passes both the CELLULAR4_GMASK and the CELLULAR5_GMASK test,
         * and one with only CELLULAR3_G set passes both CELLULAR3_GMASK and CELLULAR5_GMASK, so
         * which generation a chain of & tests reports depends on the order of the tests.
         */
        public static final int CELLULAR5_GMASK = 138412032;
        public static final int UMTS = 8388608;
        /**
         * 1073741824 is bit 30; the next bit up is the int sign bit, so this class has no higher
         * positive single bit left.
         */
        public static final int CELLULAR_ROAMING = 1073741824;
        public static final int BLUETOOTH = 256;
        public static final int INFRARED = 131072;
        public static final int VPN = 4096;
        public static final int ACTIVE_SYNC = 65536;
    }

    /**
     * Six codes 0 to 5 with no gaps; UNKNOWN is 0, so an unset int reads as unknown, and APP (5)
     * is the highest code.
     */
    public static final class AntivirusThreatType {
        private AntivirusThreatType() {
        }

        public static final int UNKNOWN = 0;
        public static final int MALWARE = 1;
        public static final int ADWARE = 2;
        public static final int DIALER = 3;
        public static final int SPYWARE = 4;
        public static final int APP = 5;
    }

    /**
     * Every code is negative, so no value >= 0 matches one. They fall in two bands, -1 to -30 and
     * -1022 to -1032, declared out of numeric order; the first band leaves -2, -4, -12, -21 and
     * -23 unnamed, and the second has every number from -1022 to -1032. Zero is unnamed, so an
     * unset int matches nothing here.
     */
    public static final class DeviceCollectedDataType {
        private DeviceCollectedDataType() {
        }

        public static final int AVAILABLE_EXTERNAL_STORAGE = -24;
        public static final int AVAILABLE_INTERNAL_STORAGE = -22;
        public static final int CALL_LOG = -19;
        public static final int OPERATING_SYSTEM_VERSION = -20;
        public static final int AVAILABLE_STORAGE = -5;
        public static final int LOCATION = -6;
        public static final int AVAILABLE_MEMORY = -3;
        public static final int BATTERY_STATUS = -1;
        /**
         * The traffic codes form one run from -14 to -18 (USB -14, Wi-Fi -15, then three cellular
         * variants), so -18 <= t <= -14 selects exactly these five among the named codes.
         */
        public static final int TRAFFIC_WIFI = -15;
        public static final int TRAFFIC_CELLULAR = -16;
        public static final int TRAFFIC_CELLULAR_ROAMING = -17;
        public static final int TRAFFIC_CELLULAR_TETHERED = -18;
        public static final int TRAFFIC_USB = -14;
        public static final int CELLULAR_CARRIER = -10;
        public static final int CELLULAR_SIGNAL_STRENGTH = -11;
        public static final int IPADDRESS = -9;
        public static final int RSSI = -8;
        public static final int SSID = -7;
        public static final int BSSID = -13;
        public static final int IS_CHARGING = -30;
        public static final int FOREGROUND_APP = -28;
        public static final int FAILED_PASSWORD_ATTEMPTS = -29;
        /**
         * The three call counters take -27, -26 and -25 in a row, while the neighbouring -28 to
         * -30 are other readings, so a range check over the call codes stops at -27.
         */
        public static final int MISSED_CALLS = -27;
        public static final int SUCCESS_CALLS = -26;
        public static final int DROPPED_CALLS = -25;
        public static final int DEVICE_ID = -1022;
        public static final int MACADDRESS = -1024;
        public static final int TOTAL_STORAGE = -1025;
        public static final int TOTAL_MEMORY = -1026;
        /**
         * The battery readings run -1027 to -1032 without gaps, six codes, so -1032 <= c <= -1027
         * selects exactly them.
         */
        public static final int BATTERY_CHARGE_CYCLE = -1027;
        public static final int BATTERY_HEALTH_PERCENTAGE = -1028;
        public static final int BATTERY_MANUFACTURER_DATE = -1029;
        public static final int BATTERY_PART_NUMBER = -1030;
        public static final int BATTERY_TEMPERATURE = -1031;
        public static final int BATTERY_SERIAL_NUMBER = -1032;
        /**
         * Declared last but numbered -1023, between DEVICE_ID (-1022) and MACADDRESS (-1024),
         * completing the -1022 to -1032 run.
         */
        public static final int DEVICE_NAME = -1023;
    }

    /**
     * Apart from NONE 0 and RC_ERROR 1, codes range from 801 to 1500 in groups of tens and
     * hundreds that follow the name prefix. Declaration order does not follow numeric order, so a
     * free code is found only by checking all values, not the neighbours of where a new entry is
     * written.
     */
    public static final class DeviceAPI {
        private DeviceAPI() {
        }

        public static final int NONE = 0;
        public static final int RC_ERROR = 1;
        public static final int SAMSUNG_MDM_V1 = 801;
        public static final int SAMSUNG_MDM_V2 = 802;
        public static final int SAMSUNG_MDM_V21 = 803;
        public static final int SAMSUNG_MDM_V3 = 804;
        public static final int SAMSUNG_MDM_V4 = 805;
        public static final int SAMSUNG_MDM_V401 = 806;
        public static final int SAMSUNG_MDM_V5 = 807;
        public static final int SAMSUNG_MDM_V55 = 808;
        public static final int SAMSUNG_MDM_V57 = 809;
        public static final int SAMSUNG_RC_V1 = 810;
        public static final int ANDROID_RC_PLUS = 811;
        public static final int ANDROID_RC_VIRTUAL_DISPLAY = 812;
        public static final int ANDROID_RC_REMOTE_VIEW = 813;
        public static final int ANDROID_SONY_RC = 814;
        public static final int ANDROID_ZEBRA_RC = 815;
        /**
         * Numbered 816, after the 801 to 815 block, although its name's version falls between the
         * entries numbered 808 and 809; within this prefix a larger code does not mean a later
         * version, so versions cannot be ordered with < or >.
         */
        public static final int SAMSUNG_MDM_V56 = 816;
        public static final int SAMSUNG_KNOX_V1 = 820;
        /**
         * The next prefix starts at 820, jumps to 830 and then runs 832 to 846 one per entry; 831
         * is unnamed.
         */
        public static final int SAMSUNG_KNOX_V2 = 830;
        public static final int SAMSUNG_KNOX_V22 = 832;
        public static final int SAMSUNG_KNOX_V23 = 833;
        public static final int SAMSUNG_KNOX_V24 = 834;
        public static final int SAMSUNG_KNOX_V30 = 835;
        public static final int SAMSUNG_KNOX_V31 = 836;
        public static final int SAMSUNG_KNOX_V32 = 837;
        public static final int SAMSUNG_KNOX_V321 = 838;
        public static final int SAMSUNG_KNOX_V33 = 839;
        public static final int SAMSUNG_KNOX_V34 = 840;
        public static final int SAMSUNG_KNOX_V341 = 841;
        public static final int SAMSUNG_KNOX_V35 = 842;
        public static final int SAMSUNG_KNOX_V36 = 843;
        public static final int SAMSUNG_KNOX_V37 = 844;
        public static final int SAMSUNG_KNOX_V371 = 845;
        public static final int SAMSUNG_KNOX_V38 = 846;
        /**
         * 910 and 911 are declared ahead of 900 to 904, so this block is not in numeric order.
         */
        public static final int ANDROID_GENERIC = 910;
        public static final int GINGERBREAD_HONEYWELL = 911;
        public static final int ANDROID22_ENTERPRISE = 900;
        public static final int ANDROID23_ENTERPRISE = 901;
        public static final int ANDROID30_ENTERPRISE = 902;
        public static final int ANDROID40_ENTERPRISE = 903;
        public static final int ANDROID41_ENTERPRISE = 904;
        public static final int ANDROID_CASIO_MDM1 = 980;
        public static final int ANDROID_ACER_MDM0 = 990;
        public static final int ANDROID_WORK_COMPATIBLE = 1020;
        public static final int ANDROID_WORK_MANAGED_PROFILE = 1030;
        public static final int ANDROID_WORK_MANAGED_DEVICE = 1040;
        /**
         * 1051 is declared before 1050; the numbers, not the positions, are what comparisons see.
         */
        public static final int ANDROID_WORK_CORPORATE_PERSONAL = 1051;
        public static final int ANDROID_WORK_MANAGED_DEVICE_WITH_WORK_PROFILE = 1050;
        public static final int ANDROID_COMPANION_MANAGED_PROFILE = 1060;
        public static final int ANDROID_COMPANION_CORPORATE_PERSONAL = 1070;
        public static final int ANDROID_BQ_MDM1 = 1010;
        public static final int ANDROID_SONY_MDM1 = 940;
        public static final int ANDROID_SONY_MDM2 = 941;
        public static final int ANDROID_SONY_MDM3 = 942;
        public static final int ANDROID_SONY_MDM4 = 943;
        public static final int ANDROID_SONY_MDM7 = 946;
        public static final int ANDROID_SONY_MDM71 = 947;
        public static final int ANDROID_SONY_MDM8 = 948;
        public static final int ANDROID_MOTOROLA_MX10 = 950;
        public static final int ANDROID_MOTOROLA_MX11 = 951;
        public static final int ANDROID_MOTOROLA_MX12 = 952;
        public static final int ANDROID_MOTOROLA_MX13 = 953;
        public static final int ANDROID_MOTOROLA_MX321 = 954;
        public static final int ANDROID_MOBI_WIRE_MDM = 955;
        public static final int ANDROID_MSI = 957;
        public static final int ANDROID_KYOCERA_MDM1 = 930;
        public static final int ANDROID_KYOCERA_MDM2 = 931;
        public static final int ANDROID_KYOCERA_MDM3 = 932;
        public static final int ANDROID_LG_MDM1 = 923;
        public static final int ANDROID_LG_MDM2 = 924;
        public static final int ANDROID_LG_MDM3 = 925;
        public static final int ANDROID_LG_MDM621 = 926;
        /**
         * 1102 sits beside the 1100, 1101 and 1103 entries declared further down rather than with
         * the 923 to 926 codes of its own prefix.
         */
        public static final int ANDROID_LG_MDM23 = 1102;
        public static final int ANDROID_LENOVO40 = 927;
        public static final int ANDROID_LENOVO_CSDK = 928;
        public static final int ANDROID_PLUS_MDM15 = 1300;
        public static final int ANDROID_PLUS_MDM16 = 1301;
        public static final int ANDROID_PLUS_MDM17 = 1302;
        public static final int ANDROID_PLUS_MDM110 = 1303;
        public static final int ANDROID_PLUS_MDM111 = 1304;
        public static final int ANDROID_PLUS_MDM112 = 1305;
        public static final int ANDROID_PLUS_MDM113 = 1306;
        public static final int ANDROID_PLUS_MDM114 = 1307;
        public static final int ANDROID_PLUS_MDM115 = 1308;
        public static final int ANDROID_PLUS_MDM116 = 1309;
        public static final int ANDROID_PANASONIC_MDM1 = 1310;
        public static final int ANDROID_HUAWEI_EMUI_PLUGIN_MDM1 = 1311;
        public static final int ANDROID_HUAWEI_EMUI_PLUGIN_MDM2 = 1312;
        /**
         * Runs 1400, then 1402 and 1403; 1401 is unnamed.
         */
        public static final int ANDROID_PLUS_MDM117 = 1400;
        public static final int ANDROID_PLUS_MDM119 = 1402;
        public static final int ANDROID_PLUS_MDM124 = 1403;
        public static final int ANDROID_SOTI_MDM10 = 1200;
        public static final int ANDROID_SOTI_MDM11 = 1201;
        public static final int ANDROID_SOTI_MDM118 = 1202;
        public static final int ANDROID_SOTI_MDM120 = 1203;
        public static final int ANDROID_SOTI_MDM122 = 1204;
        public static final int ANDROID_SOTI_MDM125 = 1205;
        public static final int ANDROID_ZEBRA_MX321 = 1100;
        public static final int ANDROID_ZEBRA_PLUS = 1101;
        public static final int ANDROID_ZEBRA_EMDK = 1103;
        public static final int ANDROID_UROVO_MDM1 = 1160;
        public static final int ANDROID_AMAZON_MDM1 = 1000;
        public static final int ANDROID_ZEBRA_MX321_WITH_SOTI10 = 1150;
        public static final int ANDROID_VIDEO_STREAMING = 1500;
    }

    /**
     * Twenty-nine codes 0 to 28 in declaration order with no gaps; UNKNOWN is 0, the reading of an
     * unset int.
     */
    public static final class DeviceAdminMsg {
        private DeviceAdminMsg() {
        }

        public static final int UNKNOWN = 0;
        public static final int DISCONN_DEVICE = 1;
        public static final int RELOAD_DEVICE = 2;
        public static final int RELOAD_SCHEDULE = 3;
        public static final int REFRESH_DEV_INFO = 4;
        public static final int PUSH_JOBS = 5;
        public static final int SYNC_FILES = 6;
        public static final int PUSH_CHANGE = 7;
        public static final int PUSH_CONFIG = 8;
        public static final int APM_DISCOVER = 9;
        public static final int APM_POLL = 10;
        public static final int APM_UPDATE_DEVICE = 11;
        public static final int APM_PUSH_CONFIG = 12;
        public static final int RELOAD_DEVICE_WITH_PUSH = 13;
        /**
         * ENABLE_ and DISABLE_ codes come in adjacent pairs with the disable code one higher:
         * 14/15 here, then 20/21 and 22/23 below.
         */
        public static final int ENABLE_DEVICE = 14;
        public static final int DISABLE_DEVICE = 15;
        public static final int SYNC_ON_DEMAND_FILES = 16;
        public static final int DELETE_DEVICE = 17;
        /**
         * Agentless variants follow their base code: DELETE_DEVICE 17 has its variant at 18, while
         * the two unenroll variants at 27 and 28 are their bases 25 and 26 plus 2.
         */
        public static final int DELETE_DEVICE_IOS_AGENTLESS = 18;
        public static final int TRUNCATE_ARCHIVE_REM = 19;
        public static final int ENABLE_DEVICE_UPGRADE = 20;
        public static final int DISABLE_DEVICE_UPGRADE = 21;
        public static final int ENABLE_ELM_UPGRADE = 22;
        public static final int DISABLE_ELM_UPGRADE = 23;
        public static final int UNENROLL_DEVICE_FROM_AGENT = 24;
        public static final int UNENROLL_DEVICE_USER = 25;
        public static final int UNENROLL_DEVICE_ADMIN = 26;
        public static final int UNENROLL_DEVICE_USER_IOS_AGENTLESS = 27;
        public static final int UNENROLL_DEVICE_ADMIN_IOS_AGENTLESS = 28;
    }

    /**
     * Eleven codes 0 to 10 without gaps; STRING is 0, so an unset int reads as the string type.
     * Integer widths are not one run: INTEGER to LONG are 2 to 5 but UNSIGNED_INT is 9.
     */
    public static final class CustomDataPhysicalType {
        private CustomDataPhysicalType() {
        }

        public static final int STRING = 0;
        public static final int FLOAT = 1;
        public static final int INTEGER = 2;
        public static final int BYTE = 3;
        public static final int SHORT = 4;
        public static final int LONG = 5;
        public static final int LATITUDE_LONGITUDE = 6;
        public static final int LOCATION = 7;
        public static final int NETWORK_TRAFFIC = 8;
        public static final int UNSIGNED_INT = 9;
        public static final int CALL_LOG = 10;
    }

    /**
     * Zero is DOWNLOADED, so an unset int reads as downloaded. Negative codes are the unknown and
     * failure states (-1, -2, -4, with -3 unnamed), so status < 0 selects exactly them; 1 to 5
     * cover other lifecycle states.
     */
    public static final class ContentStatus {
        private ContentStatus() {
        }

        public static final int DOWNLOADED = 0;
        public static final int UNKNOWN = -1;
        public static final int DOWNLOAD_FAIL = -2;
        public static final int DOWNLOAD_FAIL_INSUFFICIENT_STORAGE = -4;
        public static final int ON_DEMAND = 1;
        public static final int DOWNLOADING = 2;
        public static final int VIEWED = 3;
        public static final int NOT_UNTIL = 4;
        public static final int EXPIRED = 5;
        /**
         * REMOVED and PENDING_REMOVE start a separate band at 100, so 0 <= status <= EXPIRED (5)
         * keeps them out, while status > 5 selects only these two.
         */
        public static final int REMOVED = 100;
        public static final int PENDING_REMOVE = 101;
    }

    /**
     * MISSED is 0, so an unset int reads as a missed call rather than an unknown status; the five
     * codes run 0 to 4.
     */
    public static final class CallStatus {
        private CallStatus() {
        }

        public static final int MISSED = 0;
        public static final int NO_ANSWER = 1;
        public static final int CONNECTED = 2;
        public static final int VOICEMAIL = 3;
        public static final int BLOCKED = 4;
    }

    /**
     * Only two codes; any int other than 0 or 1 matches neither direction.
     */
    public static final class CallDirection {
        private CallDirection() {
        }

        public static final int INCOMING = 0;
        public static final int OUTGOING = 1;
    }

    /**
     * Ten codes 0 to 9. Codes 1 to 7 follow forward steps ending at DONE, and the two failure
     * codes come after it at 8 and 9, so status >= DONE matches failures as well as success, and
     * completion has to be tested with ==.
     */
    public static final class AndroidEnterpriseMigrationStatus {
        private AndroidEnterpriseMigrationStatus() {
        }

        public static final int NONE = 0;
        public static final int INITIALIZED = 1;
        public static final int CERTIFICATE_SENT = 2;
        public static final int CERTIFICATE_INSTALLATION_COMMAND_SENT = 3;
        public static final int CERTIFICATE_INSTALLED = 4;
        public static final int APK_SENT = 5;
        public static final int COMMAND_SENT = 6;
        public static final int DONE = 7;
        public static final int MIGRATION_FAILED = 8;
        public static final int CERTIFICATE_INSTALLED_BUT_MIGRATION_FAILED = 9;
    }

    /**
     * Thirteen codes 0 to 12 with UNKNOWN as 0. The certificate codes are not one run: 3 to 7 hold
     * several, but CERTIFICATE_INSTALLATION_FAILED sits at 12, after the migration codes 8 to 11.
     */
    public static final class AndroidEnterpriseMigrationFailureMessage {
        private AndroidEnterpriseMigrationFailureMessage() {
        }

        public static final int UNKNOWN = 0;
        public static final int AGENT_INSTALLATION_FAILED = 1;
        public static final int DEVICE_OWNER_CREATION_FAILED = 2;
        public static final int CERTIFICATE_FAILED_TO_RETRIEVE_FROM_SERVER = 3;
        public static final int CERTIFICATE_MISSING = 4;
        public static final int CERTIFICATE_EXPIRED = 5;
        public static final int CERTIFICATE_FAILED_TO_SENT_TO_AGENT = 6;
        public static final int CERTIFICATE_INSTALLATION_SCRIPT_FAILED_TO_SENT = 7;
        public static final int MIGRATION_AGENT_CONFIGURATION_MISSING = 8;
        public static final int MIGRATION_UPDATE_FILE_CACHE_FAILED = 9;
        public static final int MIGRATION_AGENT_TRANSFER_FAILED = 10;
        public static final int MIGRATION_COMMAND_SCRIPT_TRANSFER_FAILED = 11;
        public static final int CERTIFICATE_INSTALLATION_FAILED = 12;
    }

    /**
     * Five single-bit flags 1, 2, 4, 8 and 16 that combine in one int: LAUNCH_ENABLED | IS_MANAGED
     * = 17, and 17 & IS_RUNNING = 0 shows the running flag clear. There is no zero constant; a
     * value of 0 has no flag set. A new flag needs 32 or another unused bit.
     */
    public static final class AndroidApplicationProperties {
        private AndroidApplicationProperties() {
        }

        public static final int LAUNCH_ENABLED = 1;
        public static final int UNINSTALLATION_ENABLED = 2;
        public static final int IS_RUNNING = 4;
        public static final int INSTALLATION_ENABLED = 8;
        public static final int IS_MANAGED = 16;
    }

    /**
     * Zero is the first account type, not an absence marker; skipping account addition is the
     * negative -1, so an unset int selects GOOGLE_ACCOUNT rather than the skip.
     */
    public static final class AndroidAccountType {
        private AndroidAccountType() {
        }

        public static final int GOOGLE_ACCOUNT = 0;
        public static final int MANAGED_GOOGLE_PLAY_ACCOUNT = 1;
        public static final int SKIP_GOOGLE_ACCOUNT_ADDITION = -1;
    }

    /**
     * Three plain codes 0 to 2; ALL is 2, not a mask of the other two (0 | 1 is 1), so it is
     * matched by equality.
     */
    public static final class AllowedAndroidType {
        private AllowedAndroidType() {
        }

        public static final int ANDROID_ENTERPRISE_ONLY = 0;
        public static final int OEM_LEGACY = 1;
        public static final int ALL = 2;
    }

    /**
     * Numeric order is not progress order: not provisioned 0, completed 1, in progress 2, with
     * failed -1 and not applicable -2 below zero. status > 0 therefore matches completed and in
     * progress together, and status < 0 the two negative outcomes.
     */
    public static final class AfwProvisionStage {
        private AfwProvisionStage() {
        }

        public static final int NOT_PROVISION = 0;
        public static final int COMPLETED_PROVISION = 1;
        public static final int FAILED_PROVISION = -1;
        public static final int IN_PROGRESS_PROVISION = 2;
        public static final int NOT_APPLICABLE = -2;
    }

    /**
     * Four codes 0 to 3 with UNKNOWN as 0, so an unset int reads as unknown.
     */
    public static final class AfwManagementType {
        private AfwManagementType() {
        }

        public static final int UNKNOWN = 0;
        public static final int AFW_MANAGED_PROFILE = 1;
        public static final int AFW_MANAGED_DEVICE = 2;
        public static final int AFW_MANAGED_DEVICE_WITH_WORK_PROFILE = 3;
    }

    /**
     * Five codes 0 to 4 with EMAIL as 0, so an unset int selects the email identifier type.
     */
    public static final class VPNIdType {
        private VPNIdType() {
        }

        public static final int EMAIL = 0;
        public static final int DISTINGUISHED_NAME = 1;
        public static final int DNSNAME = 2;
        public static final int KEY_ID = 3;
        public static final int IPADDRESS = 4;
    }

    /**
     * Seven codes 0 to 6 with PASSWORD as 0, the unset reading. They are not bits: SHARED_SECRET 3
     * equals RSASECURE_ID | CERTIFICATE numerically, so & tests on these codes would mislead.
     */
    public static final class VPNAuthenticationMode {
        private VPNAuthenticationMode() {
        }

        public static final int PASSWORD = 0;
        public static final int RSASECURE_ID = 1;
        public static final int CERTIFICATE = 2;
        public static final int SHARED_SECRET = 3;
        public static final int HYBRID = 4;
        public static final int EAP = 5;
        public static final int MS_CHAP_V2 = 6;
    }

    /**
     * Key names for one application entry; a lookup matches the exact text, including case, so
     * "AppName" and "appname" are different keys.
     */
    public static final class SingleSignOnSectionAppDetailConstants {
        private SingleSignOnSectionAppDetailConstants() {
        }

        public static final String APP_NAME = "AppName";
        public static final String BUNDLE_IDENTIFIER = "BundleIdentifier";
    }

    /**
     * Key texts, matched exactly; the text, not the Java name, is what a lookup uses, and it drops
     * the underscores, e.g. CERTIFICATE_TEMPLATE_REF_ID is "CertificateTemplateRefId".
     */
    public static final class SingleSignOnSectionConstants {
        private SingleSignOnSectionConstants() {
        }

        public static final String CERTIFICATE_REF_ID = "CertificateRefId";
        public static final String CERTIFICATE_TEMPLATE_REF_ID = "CertificateTemplateRefId";
        public static final String SOTI_IDENTITY_REF_ID = "SotiIdentityRefId";
        public static final String APPLICATIONS = "Applications";
    }

    /**
     * Only 1 and 2 are named; 0, the unset value, is neither deny nor allow.
     */
    public static final class PhoneCallProcessMode {
        private PhoneCallProcessMode() {
        }

        public static final int DENY = 1;
        public static final int ALLOW = 2;
    }

    /**
     * A single key, "PayloadTypeId", which differs from the "PayloadType" and "PayloadId" keys in
     * the next class; the three are separate entries.
     */
    public static final class PayloadTypeConstConstants {
        private PayloadTypeConstConstants() {
        }

        public static final String PAYLOAD_TYPE_ID = "PayloadTypeId";
    }

    /**
     * Keys for one install-status message, matched by exact text. Most are mixed case, but ID is
     * the all-capital "ID" and the CLR_ names map to text starting with "Clr", so the Java name is
     * not a sure guide to the key's spelling.
     */
    public static final class InstallStatusMsgConstants {
        private InstallStatusMsgConstants() {
        }

        public static final String CLR_PASSCODE_STATUS = "ClrPasscodeStatus";
        public static final String PKG_ID = "PkgId";
        public static final String CLR_APP_NAME = "ClrAppName";
        public static final String PAYLOAD_TYPE = "PayloadType";
        public static final String PAYLOAD_ID = "PayloadId";
        public static final String STATUS = "Status";
        public static final String CLR_APP_STATUS = "ClrAppStatus";
        public static final String ERROR = "Error";
        public static final String CONTAINER_ID = "ContainerId";
        public static final String PAYLOAD_CMD = "PayloadCmd";
        public static final String CMD = "Cmd";
        public static final String PCK = "Pck";
        public static final String PARAM = "Param";
        public static final String LOG_TIME = "LogTime";
        public static final String IS_SCHEDULED = "IsScheduled";
        public static final String LAST_ENTRY = "LastEntry";
        public static final String ID = "ID";
    }

    /**
     * Section codes grouped loosely by name prefix: 1 to 26 for the first block, 100 to 172 for
     * the I_OS, IOS and MAC entries, 300 to 310 and 600 to 656 mostly for WINDOWS entries, 401 to
     * 577 mostly for ANDROID entries, 700 to 708 for PRINTER, the 900s for LINUX and several
     * others, and 10000 alone. Entries are declared out of numeric order and some sit outside
     * their prefix's range, so a free code is confirmed only by checking every value. UNKNOWN is
     * 0.
     */
    public static final class ConfigurationSectionId {
        private ConfigurationSectionId() {
        }

        public static final int UNKNOWN = 0;
        public static final int DEPLOYMENT_SERVER_PRIORITY = 2;
        public static final int REMOTE_CONTROL = 4;
        public static final int UPDATE_ON_CONNECTION = 3;
        public static final int WIN_CEAUTHENTICATION = 1;
        public static final int WIN_CEUPDATE_SCHEDULE = 5;
        public static final int WIN_CETIME_SYNC = 6;
        public static final int WIN_CEADVANCED = 8;
        public static final int CUSTOM_DATA = 7;
        public static final int ACCESS_CONTROL = 9;
        public static final int WIN_CEAPPLICATION_RUN_CONTROL = 16;
        public static final int WIN_CELOCKDOWN = 15;
        public static final int WIN_CEOUT_OF_CONTACT = 17;
        public static final int WIN_CEFILE_ENCRYPTION = 18;
        public static final int WIN_CEFEATURE_CONTROL = 19;
        public static final int SUPPORT_CONTACTS = 24;
        public static final int AGENT_UPGRADE = 25;
        public static final int CONNECTION_SECURITY = 21;
        public static final int WIN_CEWIRELESS = 23;
        public static final int WIN_CECERTIFICATE = 22;
        public static final int WIN_CEPHONE_CALL_POLICY = 20;
        public static final int WINDOWS_CEXT_HUB = 26;
        /**
         * Declared with the first block but numbered 920, inside the 900s range of the LINUX
         * entries.
         */
        public static final int DNS_PROXY = 920;
        public static final int I_OSAUTHENTICATION = 100;
        public static final int I_OSEXCHANGE_ACTIVE_SYNC = 101;
        public static final int I_OSLDAP = 102;
        public static final int I_OSACCESS_POINT_NAME = 103;
        public static final int I_OSAPP_RUN_CONTROL = 104;
        public static final int I_OSFEATURE_CONTROL = 105;
        public static final int I_OSWIRELESS = 106;
        public static final int I_OSVPN = 107;
        public static final int I_OSCERTIFICATE = 108;
        public static final int I_OSUPDATE_SCHEDULE = 109;
        public static final int I_OSWEB_CLIP = 110;
        public static final int I_OSEMAIL = 111;
        public static final int I_OSREMOTE_CONTROL = 112;
        public static final int I_OSDEPLOYMENT_SERVER_PRIORITY = 113;
        public static final int I_OSCALENDARS = 114;
        public static final int I_OSSUBSCRIBED_CALENDARS = 115;
        public static final int I_OSCONTACTS = 116;
        public static final int I_OSSCEP = 117;
        public static final int I_OSCUSTOM_PROFILE = 118;
        public static final int I_OSAPP_LOCK = 119;
        public static final int I_OSGLOBAL_HTTP_PROXY = 120;
        public static final int I_OSAIR_PRINT = 121;
        /**
         * This range uses two prefix spellings, I_OS... and IOS_..., so searching by one spelling
         * misses the other's entries.
         */
        public static final int IOS_WEB_CONTENT_FILTER = 122;
        public static final int IOS_FONT = 123;
        public static final int IOS_VPNPER_APP = 124;
        public static final int I_OSS_SO = 125;
        public static final int I_OSAIR_PLAY = 126;
        public static final int I_OSAGENT_SETTINGS = 127;
        public static final int I_OSROAMING_RESTRICTIONS = 128;
        public static final int I_OSACTIVATION_LOCK_SETTINGS = 129;
        public static final int IOS_DOMAINS = 130;
        public static final int NETWORK_USAGE_RULES = 131;
        public static final int I_OSAPPLICATION_SETTINGS = 132;
        public static final int I_OSSECURE_BROWSER_APP_SETTINGS = 133;
        public static final int MAC_OSAIR_PLAY = 134;
        public static final int I_OSWHITE_BLACK_LIST = 135;
        public static final int MAC_OSFEATURE_CONTROL = 136;
        public static final int MAC_OSETHERNET = 137;
        public static final int MAC_OSEMAIL = 138;
        public static final int MAC_OSEXCHANGE_ACTIVE_SYNC = 139;
        public static final int MAC_DIRECTORY = 140;
        public static final int MAC_OSPROXIES = 141;
        public static final int I_OSBLUETOOTH_SETTINGS = 142;
        public static final int MAC_OSSECURITY_PRIVACY = 143;
        public static final int MAC_ENERGY_SAVER_SETTINGS = 144;
        public static final int MAC_TIME_MACHINE = 145;
        public static final int MAC_OSACCESSIBILITY_SETTINGS = 146;
        public static final int MAC_FINDER = 147;
        public static final int MAC_PARENTAL_CONTROLS = 148;
        public static final int MAC_PRINTING = 149;
        public static final int LOGIN_WINDOW = 150;
        public static final int MAC_FIREWALL = 151;
        public static final int MAC_LOGIN_ITEMS = 152;
        public static final int IOS_SHARED_DEVICE = 153;
        public static final int MAC_EXTENSIONS = 154;
        public static final int MAC_OSFILE_VAULT_SETTINGS = 155;
        public static final int MAC_WEB_CONTENT_FILTER = 156;
        public static final int MAC_XSAN = 157;
        public static final int MAC_SOFTWARE_UPDATE = 158;
        public static final int MAC_DOCK = 159;
        public static final int SETUP_ASSISTANT = 160;
        public static final int MAC_DESKTOP_WALLPAPER_SCREEN_SAVER_SECTION = 161;
        public static final int MAC_KERNEL_EXTENSION = 162;
        public static final int I_OSHOTSPOT_SETTINGS = 163;
        public static final int NOTIFICATION_SETTINGS = 164;
        public static final int HOME_SCREEN_LAYOUT = 165;
        public static final int EXTENSIBLE_SINGLE_SIGN_ON = 166;
        public static final int KERBEROS_EXTENSIBLE_SINGLE_SIGN_ON = 167;
        public static final int IOS_SOFTWARE_UPDATE_AVAILABILITY_SETTINGS = 168;
        public static final int IOS_LOCK_SCREEN_MESSAGE = 169;
        public static final int IOS_CELLULAR_ACCESS_POINT_NAME = 170;
        public static final int IOS_ENCRYPTED_DNS = 171;
        public static final int IOS_CERTIFICATE_TRANSPARENCY = 172;
        /**
         * The ANDROID_CLASSIC_ codes start here at 401 and spread through 401 to 475, declared out
         * of order (411 and 416 come before 410), with two outside that range at 572 and 820.
         */
        public static final int ANDROID_CLASSIC_REMOTE_CONTROL = 401;
        public static final int ANDROID_CLASSIC_AUTHENTICATION = 402;
        public static final int ANDROID_CLASSIC_FEATURE_CONTROL = 403;
        public static final int ANDROID_CLASSIC_APP_RUN_CONTROL = 404;
        public static final int ANDROID_CLASSIC_VPN = 411;
        public static final int ANDROID_CLASSIC_WIRELESS = 416;
        public static final int ANDROID_CLASSIC_UPDATE_SCHEDULE = 410;
        public static final int ANDROID_CLASSIC_TIME_SYNC = 417;
        public static final int ANDROID_CLASSIC_ADVANCED = 420;
        public static final int ANDROID_CLASSIC_OUT_OF_CONTACT_POLICY = 414;
        public static final int ANDROID_CLASSIC_FILE_ENCRYPTION = 405;
        public static final int ANDROID_CLASSIC_PHONE_CALL_POLICY = 413;
        public static final int ANDROID_CLASSIC_EXCHANGE_ACTIVE_SYNC = 408;
        public static final int ANDROID_CLASSIC_ACCESS_POINT_NAME = 409;
        /**
         * 820 lies far from the other ANDROID_CLASSIC_ codes, which stay between 401 and 475 apart
         * from 572.
         */
        public static final int ANDROID_CLASSIC_SPLIT_BILLING = 820;
        public static final int ANDROID_CLASSIC_CERTIFICATE = 407;
        public static final int ANDROID_CLASSIC_FIREWALL = 432;
        public static final int ANDROID_CLASSIC_WEB_FILTER = 419;
        public static final int ANDROID_CLASSIC_WEB_CLIP = 421;
        public static final int ANDROID_CLASSIC_ANTIVIRUS = 418;
        public static final int ANDROID_CLASSIC_WALLPAPER = 454;
        public static final int ANDROID_CLASSIC_XT_HUB = 475;
        public static final int ANDROID_WORK_VPN = 445;
        public static final int ANDROID_WORK_BROWSER = 441;
        public static final int ANDROID_WORK_GLOBAL_HTTP_PROXY = 442;
        public static final int ANDROID_WORK_CHROME_WEB_FILTER_POLICY = 443;
        public static final int ANDROID_WORK_LOCKDOWN = 446;
        public static final int ANDROID_ENTERPRISE_PHONE_CALL_POLICY = 476;
        public static final int ANDROID_ENTERPRISE_SYSTEM_UPDATE_POLICY = 437;
        public static final int ANDROID_ENTERPRISE_FACTORY_RESET_PROTECTION = 456;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_AUTHENTICATION = 457;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_ANTIVIRUS_PROTECTION = 458;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_APPLICATION_RUN_CONTROL = 459;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_CERTIFICATES = 462;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_VPN = 464;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_WIRELESS = 465;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_WEB_CLIP = 466;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_BROWSER = 467;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_CHROME_WEB_PROXY = 468;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_CHROME_WEB_FILTER_POLICY = 469;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_SECURE_BROWSER_APP_SETTINGS = 473;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_SCHEDULED_SCRIPTS = 474;
        /**
         * The single sign-on sections take 572 to 575 across several prefixes, with 574 declared
         * before 573 and 575 and the classic one at 572 declared much further down; the firewall
         * sections at 576 and 577 continue the same run.
         */
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_SINGLE_SIGN_ON_SECTION = 574;
        public static final int ANDROID_WORK_SINGLE_SIGN_ON_SECTION = 573;
        public static final int ANDROID_ENTERPRISE_COPE_SINGLE_SIGN_ON_SECTION = 575;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_OUT_OF_CONTACT = 461;
        public static final int ANDROID_ENTERPRISE_PO_KSP_OEMCONFIG_SECTION = 570;
        public static final int ANDROID_ENTERPRISE_KSP_OEMCONFIG_SECTION = 507;
        public static final int ANDROID_ENTERPRISE_COPE_KSP_OEMCONFIG_SECTION = 571;
        public static final int ANDROID_ENTERPRISE_COPE_ANTIVIRUS_PROTECTION = 488;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_MANAGED_GOOGLE_PLAY = 470;
        public static final int ANDROID_ENTERPRISE_COPE_AUTHENTICATION = 480;
        public static final int ANDROID_ENTERPRISE_COPE_BOOKMARKS = 490;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_EMAIL = 463;
        public static final int ANDROID_SAMSUNG_CONTAINER = 423;
        public static final int ANDROID_WORK_FEATURE_CONTROL = 440;
        public static final int ANDROID_WORK_CHROME_WEB_PROXY = 444;
        /**
         * ANDROID_PLUS_SETTING_MANAGER is 452, while ANDROID_PLUS_SETTINGS_MANAGER further down is
         * 447; the names differ by one letter and select different sections.
         */
        public static final int ANDROID_PLUS_SETTING_MANAGER = 452;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_DEVICE_FEATURE_CONTROL = 460;
        public static final int ANDROID_SAMSUNG_CONTAINER_PASSCODE = 424;
        public static final int ANDROID_SAMSUNG_CONTAINER_BROWSER = 425;
        public static final int ANDROID_SAMSUNG_CONTAINER_VPN = 426;
        public static final int ANDROID_INTEGRITY_SERVICE = 427;
        public static final int ANDROID_SAMSUNG_AUDIT_LOG = 428;
        public static final int ANDROID_SAMSUNG_CONTAINER_FEATURE_CONTROL = 429;
        public static final int ANDROID_SAMSUNG_SECURE_BROWSER_APP_SETTINGS1 = 448;
        public static final int ANDROID_CLASSIC_SINGLE_SIGN_ON_SECTION = 572;
        public static final int ANDROID_ENTERPRISE_COPE_ACCESS_POINT_NAME = 499;
        public static final int ANDROID_ENTERPRISE_COPE_EMAIL = 492;
        public static final int ANDROID_ENTERPRISE_COPE_CERTIFICATE = 482;
        public static final int ANDROID_ENTERPRISE_COPE_BROWSER = 481;
        public static final int ANDROID_ENTERPRISE_COPE_MANAGED_GOOGLE_PLAY = 483;
        public static final int ANDROID_ENTERPRISE_COPE_APP_RUN_CONTROL = 485;
        public static final int ANDROID_ENTERPRISE_COPE_BROWSER_PROXY = 486;
        public static final int ANDROID_ENTERPRISE_COPE_WIF_I = 487;
        public static final int ANDROID_ENTERPRISE_COPE_OUT_OF_CONTACT = 493;
        public static final int ANDROID_ENTERPRISE_COPE_HUB_APPLICATION_SETTINGS = 494;
        public static final int ANDROID_ENTERPRISE_COPE_FEATURE_CONTROL = 496;
        public static final int ANDROID_ENTERPRISE_COPE_SYSTEM_UPDATE_POLICY = 497;
        public static final int ANDROID_ENTERPRISE_COPE_FACTORY_RESET_PROTECTION = 498;
        public static final int ANDROID_ENTERPRISE_COPE_PERSONAL_PLAY_STORE = 478;
        public static final int ANDROID_ENTERPRISE_COPE_FIREWALL = 576;
        public static final int ANDROID_WORK_FIREWALL = 577;
        public static final int ANDROID_CLASSIC_HOTSPOT = 422;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_COMPLIANCE = 477;
        public static final int ANDROID_PLUS_HUB_APPLICATION_SETTINGS = 451;
        public static final int ANDROID_CLASSIC_SCHEDULED_SCRIPTS = 455;
        public static final int ANDROID_CLASSIC_DEPLOYMENT_SERVER_PRIORITY = 412;
        public static final int MANAGED_GOOGLE_PLAY_FEATURE_CONTROL = 449;
        public static final int ANDROID_PLUS_SETTINGS_MANAGER = 447;
        public static final int ANDROID_CLASSIC_SHARED_DEVICE = 436;
        public static final int ANDROID_CLASSIC_SECURE_BROWSER_APP_SETTINGS = 453;
        public static final int ANDROID_SAMSUNG_CONTAINER_SINGLE_SIGN_ON = 430;
        public static final int ANDROID_CLASSIC_CUSTOM_DATA = 415;
        public static final int ANDROID_ENTERPRISE_COPE_VPN = 491;
        public static final int ANDROID_ENTERPRISE_COPE_IPSEC_XAUTH_PSK_VPN = 479;
        public static final int ANDROID_ENTERPRISE_WORK_PROFILE_HUB_APPLICATION_SETTINGS = 471;
        /**
         * ANDROID_PLUS_AGENT_SETTINGS1 (433) and ANDROID_PLUS_APPLICATION_SETTINGS1 (434) are
         * separate codes from ANDROID_PLUS_AGENT_SETTINGS (450) below; the trailing 1 is part of
         * the name and changes the section.
         */
        public static final int ANDROID_PLUS_AGENT_SETTINGS1 = 433;
        public static final int ANDROID_PLUS_APPLICATION_SETTINGS1 = 434;
        public static final int ANDROID_PLUS_CONTENT_REPOSITORY_SETTINGS = 435;
        public static final int ANDROID_CLASSIC_LOCKDOWN = 406;
        public static final int MAC_CONTENT_CACHE = 940;
        public static final int ANDROID_PLUS_AGENT_SETTINGS = 450;
        public static final int ANDROID_ENTERPRISE_COPE_SECURE_BROWSER_APP_SETTINGS = 495;
        public static final int ANDROID_ENTERPRISE_WALLPAPER = 506;
        public static final int ANDROID_ENTERPRISE_COPE_TASK_SCHEDULER = 489;
        public static final int ANDROID_ENTERPRISE_COPE_CHROME_WEB_FILTER_POLICY = 484;
        public static final int ANDROID_SOTI_VPN = 944;
        /**
         * The DEVICE_MANAGER_ codes take 500 to 505, and 506 to 512 belong to other prefixes, so
         * this range is not held by one prefix alone.
         */
        public static final int DEVICE_MANAGER_GENERAL = 500;
        public static final int DEVICE_MANAGER_CONNECTION_SECURITY = 501;
        public static final int DEVICE_MANAGER_UPDATE_SCHEDULE = 502;
        public static final int DEVICE_MANAGER_REMOTE_CONTROL = 503;
        public static final int DEVICE_MANAGER_RPA_CONFIGURATION = 504;
        public static final int DEVICE_MANAGER_TIME_SYNC = 505;
        public static final int DEVICE_IN_ACTIVITY = 508;
        public static final int HONEYWELL_OEMCONFIG_SECTION = 509;
        public static final int ZEBRA_OEMCONFIG_SECTION = 510;
        public static final int PANASONIC_OEMCONFIG_SECTION = 511;
        public static final int DATALOGIC_OEMCONFIG_SECTION = 512;
        /**
         * LINUX_ codes spread over 900 to 932 (for example 900, 901, 902, 907, 925, 932) and share
         * that range with entries of other prefixes at 920, 924, 926, 927, 929, 930 and 931.
         */
        public static final int LINUX_TIME_SYNC = 901;
        public static final int LINUX_ADVANCED = 902;
        public static final int LINUX_CUSTOM_DATA = 910;
        public static final int LINUX_UPDATE_SCHEDULE = 900;
        public static final int LINUX_REMOTE_CONTROL = 907;
        public static final int LINUX_DEPLOYMENT_SERVER_PRIORITY = 913;
        public static final int LINUX_WIRELESS = 914;
        public static final int LINUX_APP_RUN_CONTROL = 916;
        public static final int LINUX_CERTIFICATE = 917;
        public static final int LINUX_OUT_OF_CONTACT_POLICY = 915;
        public static final int LINUX_SCHEDULED_SCRIPTS = 918;
        public static final int LINUX_LOCKDOWN = 919;
        public static final int LINUX_WEB_FILTER = 923;
        public static final int LINUX_XT_HUB = 925;
        public static final int LINUX_CUSTOM_PROFILES = 921;
        public static final int LINUX_FEATURE_CONTROL = 922;
        public static final int LINUX_AUTHENTICATION = 932;
        public static final int MAC_BLOCK_PROCESS = 942;
        public static final int MAC_MANAGED_LOGIN_ITEMS_SECTION = 931;
        public static final int APPLE_CUSTOM_DATA = 929;
        public static final int MAC_SCHEDULED_SCRIPTS = 930;
        public static final int APPLE_TVCONFERENCE_ROOM_DISPLAY_MODE = 936;
        public static final int APPLE_TVFEATURE_CONTROL = 938;
        public static final int APPLE_TVSINGLE_APP_MODE = 937;
        public static final int APPLE_TVAIRPLAY_SECURITY = 939;
        public static final int APPLE_TVWIRELESS = 941;
        public static final int APPLE_TVHOME_SCREEN_LAYOUT = 943;
        public static final int SHARED_IPAD_SETTINGS = 927;
        public static final int MAC_OSREGENERATE_FILE_VAULT_PRKSETTINGS = 926;
        public static final int I_OSTIME_ZONE_SETTINGS = 945;
        public static final int I_OSDIAGNOSTIC_SUBMISSION = 947;
        public static final int I_OSGOOGLE_ACCOUNT = 946;
        public static final int MAC_OSBOOTSTRAP_TOKEN_SETTINGS = 924;
        public static final int I_OSACCESSIBILITY_SETTINGS = 948;
        public static final int I_OSMOBILE_PRIVATE_NETWORK = 950;
        public static final int CHROME_OS_WIRELESS = 951;
        public static final int MAC_EXTENSIBLE_SINGLE_SIGN_ON = 935;
        public static final int APPLE_DDM_ACTIVATION_SIMPLE = 954;
        public static final int APPLE_DDM_ASSET_USER_IDENTITY = 952;
        public static final int APPLE_DDM_ASSET_CREDENTIAL_USERNAME_AND_PASSWORD = 957;
        public static final int APPLE_DDM_PASSCODE_SETTINGS_CONFIGURATION = 958;
        public static final int APPLE_DDM_ACCOUNT_CARD_DAV_CONFIGURATION = 959;
        public static final int APPLE_DDM_ACCOUNT_CAL_DAV_CONFIGURATION = 961;
        public static final int APPLE_DDM_ACCOUNT_GOOGLE_CONFIGURATION = 955;
        public static final int APPLE_DDM_ACCOUNT_SUBSCRIBED_CALENDAR_CONFIGURATION = 960;
        public static final int CHROME_OS_CERTIFICATE = 956;
        public static final int CHROME_OS_KIOSK_SECTION = 953;
        /**
         * Printer sections hold every code from 700 to 708, declared out of order.
         */
        public static final int PRINTER_RUN_CONTROL = 701;
        public static final int PRINTER_LABEL = 704;
        public static final int PRINTER_POWER_MANAGEMENT = 700;
        public static final int PRINTER_ADMINISTRATION_SERVER = 702;
        public static final int PRINTER_WI_FI_CONFIGURATION = 703;
        public static final int PRINTER_CUSTOM_CONFIGURATIONS = 707;
        public static final int PRINTER_UPDATE_SCHEDULE = 705;
        public static final int PRINTER_PROFILE = 706;
        public static final int PRINTER_CERTIFICATE_SECTION = 708;
        /**
         * WINDOWS_DESKTOP_ codes use 300 to 310 here, but the same prefix also appears at 622, 624
         * and 645 further down, inside the 600s range of the modern and phone entries.
         */
        public static final int WINDOWS_DESKTOP_CONNECTION_SECURITY = 304;
        public static final int WINDOWS_DESKTOP_DEPLOYMENT_SERVER_PRIORITY = 308;
        public static final int WINDOWS_DESKTOP_LOCKDOWN = 300;
        public static final int WINDOWS_DESKTOP_REMOTE_CONTROL = 307;
        public static final int WINDOWS_DESKTOP_UPDATE_SCHEDULE = 306;
        public static final int WINDOWS_DESKTOP_VPN_SERVER = 310;
        public static final int WINDOWS_DESKTOP_TIME_SYNC = 301;
        public static final int WINDOWS_DESKTOP_FEATURE_CONTROL = 622;
        public static final int WINDOWS_DESKTOP_OUT_OF_CONTACT = 305;
        /**
         * WINDOWS_FIREWALL_SETTINGS 933 and WINDOWS_FIREWALL_RULES 934 lie in the 900s range
         * rather than with the other WINDOWS-prefixed codes.
         */
        public static final int WINDOWS_FIREWALL_SETTINGS = 933;
        public static final int WINDOWS_DESKTOP_XT_HUB = 309;
        public static final int WINDOWS_DESKTOP_GENERAL = 303;
        public static final int WINDOWS_MODERN_DESKTOP_TIME_SYNC = 630;
        public static final int WINDOWS_DESKTOP_CUSTOM_DATA = 302;
        public static final int WINDOWS_FIREWALL_RULES = 934;
        public static final int WINDOWS_DESKTOP_AUTHENTICATION = 624;
        public static final int WINDOWS_DESKTOP_MODERN_SCHEDULED_SCRIPTS = 645;
        /**
         * 811 sits outside both the 300s and the 600s ranges used by the neighbouring
         * WINDOWS-prefixed codes.
         */
        public static final int WINDOWS_RUNTIME_VPN = 811;
        public static final int WINDOWS_PHONE_REMOTE_CONTROL = 601;
        public static final int WINDOWS_PHONE_ADVANCED = 620;
        public static final int WINDOWS_MODERN_PHONE_BIT_LOCKER = 635;
        public static final int WINDOWS_MODERN_SOTI_VPN = 648;
        public static final int WINDOWS_PHONE_OUT_OF_CONTACT_POLICY = 614;
        public static final int WINDOWS_PHONE_EXCHANGE_ACTIVE_SYNC = 608;
        public static final int WINDOWS_PHONE_WIRELESS = 616;
        public static final int WINDOWS_PHONE_VPN = 611;
        public static final int WINDOWS_PHONE_UPDATE_SCHEDULE = 610;
        public static final int WINDOWS_PHONE_CERTIFICATE = 607;
        public static final int WINDOWS_PHONE_DEPLOYMENT_SERVER_PRIORITY = 612;
        public static final int WINDOWS_VPN2 = 623;
        public static final int WINDOWS_MODERN_OUT_OF_CONTACT_POLICY = 644;
        public static final int WINDOWS_APPLICATION_LAUNCH_RESTRICTIONS = 625;
        public static final int WINDOWS_PHONE_APP_RUN_CONTROL = 604;
        public static final int WINDOWS_MODERN_DESKTOP_DEFENDER_POLICY = 650;
        public static final int WINDOWS_MODERN_LOCAL_USERS = 647;
        public static final int WINDOWS_PHONE_LOCKDOWN = 618;
        public static final int WINDOWS_PHONE_AUTHENTICATION = 602;
        public static final int WINDOWS_CLIENT_CERTIFICATE = 627;
        public static final int WINDOWS_MODERN_DESKTOP_MICROSOFT_SECURITY_BASELINE = 656;
        public static final int WINDOWS_MODERN_DESKTOP_LOCKDOWN = 640;
        public static final int WINDOWS_HOLO_LENS_FEATURE_CONTROL = 637;
        public static final int WINDOWS_MODERN_UPDATE_CONFIGURATION = 642;
        public static final int WINDOWS_HOLO_LENS_AUTHENTICATION = 638;
        public static final int WINDOWS_MODERN_XT_HUB_SERVER = 654;
        public static final int WINDOWS_MODERN_INFORMATION_PROTECTION = 632;
        public static final int WINDOWS_MODERN_DESKTOP_REBOOT = 652;
        public static final int WINDOWS_MODERN_DESKTOP_EDGE_BROWSER = 651;
        public static final int WINDOWS_PHONE_FEATURE_CONTROL = 603;
        public static final int WINDOWS_MODERN_DESKTOP_BIT_LOCKER = 634;
        public static final int WINDOWS_MODERN_ASSIGNED_ACCESS_KIOSK = 629;
        public static final int WINDOWS_HOLO_LENS_ASSIGNED_ACCESS = 639;
        public static final int WINDOWS_PHONE_SCEP = 617;
        public static final int WINDOWS_HEALTH_ATTESTATION_POLICY = 626;
        public static final int WINDOWS_MODERN_DESKTOP_CUSTOM_DATA = 631;
        public static final int WINDOWS_MODERN_DESKTOP_UPDATE_POLICIES = 641;
        /**
         * 10000 is far above every other section code here, the next highest being 961.
         */
        public static final int SCHEMA_BASED_CONFIGURATION = 10000;
        public static final int WINDOWS_MODERN_ENTERPRISE_APN = 633;
        public static final int WINDOWS_MODERN_DESKTOP_ASSIGNED_ACCESS = 636;
        public static final int WINDOWS_MODERN_WEB_CONTENT_FILTER = 646;
        public static final int WINDOWS_MODERN_XT_HUB = 643;
        public static final int WINDOWS_MODERN_DESKTOP_UNIFIED_WRITE_FILTER = 655;
        public static final int WINDOWS_MODERN_DESKTOP_SECURE_BROWSER_APP_SETTINGS = 649;
    }

    /**
     * Eighty-three codes 0 to 82 with no gaps, in rough alphabetical order. Zero is a real
     * category (ABORTION), so an unset int reads as that category, not as uncategorized;
     * UNCATEGORIZED is 77.
     */
    public static final class WebrootCategory {
        private WebrootCategory() {
        }

        public static final int ABORTION = 0;
        public static final int ABORTION_PRO_CHOICE = 1;
        public static final int ABORTION_PRO_LIFE = 2;
        public static final int ABUSED_DRUGS = 3;
        public static final int ADULT_AND_PORNOGRAPHY = 4;
        public static final int AUCTIONS = 5;
        public static final int ALCOHOL_AND_TOBACCO = 6;
        public static final int BUSINESS_AND_ECONOMY = 7;
        public static final int BOT_NETS = 8;
        public static final int COMPUTER_AND_INTERNET_INFO = 9;
        public static final int COMPUTER_AND_INTERNET_SECURITY = 10;
        public static final int COMPUTER_NEWS = 11;
        public static final int CONFIRMED_SPAMSOURCES = 12;
        public static final int CONTENT_DELIVERY_NETWORKS = 13;
        public static final int CULT_AND_OCCULT = 14;
        public static final int DATING = 15;
        public static final int DEAD_SITES = 16;
        public static final int DYNAMICALLY_GENERATED_CONTENT = 17;
        public static final int EDUCATIONAL_INSTITUTIONS = 18;
        public static final int ENTERTAINMENT_AND_ARTS = 19;
        public static final int FASHION_AND_BEAUTY = 20;
        public static final int FINANCIAL_SERVICES = 21;
        public static final int GAMBLING = 22;
        public static final int GAMES = 23;
        public static final int GOVERNMENT = 24;
        public static final int HACKING = 25;
        public static final int HEALTH_AND_MEDICINE = 26;
        public static final int HOME_AND_GARDEN = 27;
        public static final int HUNTING_AND_FISHING = 28;
        public static final int IMAGE_AND_VIDEO_SEARCH = 29;
        public static final int IMCLIENT = 30;
        public static final int INDIVIDUAL_STOCK_ADVICE_AND_TOOLS = 31;
        public static final int INTERNET_COMMUNICATIONS = 32;
        public static final int INTERNET_PORTALS = 33;
        public static final int INTERNET_TELEPHONY_CLIENT = 34;
        public static final int JOB_SEARCH = 35;
        public static final int KEYLOGGERS_AND_MONITORING = 36;
        public static final int KIDS = 37;
        public static final int LEGAL = 38;
        public static final int LOCAL_INFORMATION = 39;
        public static final int MALWARE_SITES = 40;
        public static final int MARIJUANA = 41;
        public static final int MILITARY = 42;
        public static final int MOTOR_VEHICLES = 43;
        public static final int MUSIC = 44;
        public static final int NEWS_AND_MEDIA = 45;
        public static final int NUDITY = 46;
        public static final int ONLINE_GREETING_CARDS = 47;
        public static final int OPEN_HTTPPROXIES = 48;
        public static final int PARKED_DOMAINS = 49;
        public static final int PAYTO_SURF = 50;
        public static final int PEERTO_PEER = 51;
        public static final int PERSONAL_SITES_AND_BLOGS = 52;
        public static final int PERSONAL_STORAGE = 53;
        public static final int PHILOSOPHY_AND_POLITICAL_ADVOCACY = 54;
        public static final int PHISHING_AND_OTHER_FRAUDS = 55;
        public static final int PRIVATE_IPADDRESSES = 56;
        public static final int PROXY_AVOIDANCE_AND_ANONYMIZERS = 57;
        public static final int QUESTIONABLE = 58;
        public static final int REAL_ESTATE = 59;
        public static final int RECREATION_AND_HOBBIES = 60;
        public static final int REFERENCE_AND_RESEARCH = 61;
        public static final int RELIGION = 62;
        public static final int SEARCH_ENGINES = 63;
        public static final int SEX_EDUCATION = 64;
        public static final int SHAREWARE_AND_FREEWARE = 65;
        public static final int SHOPPING = 66;
        public static final int SOCIAL_NETWORKING = 67;
        public static final int SOCIETY = 68;
        public static final int SPAMURLS = 69;
        public static final int SPORTS = 70;
        public static final int SPYWARE_AND_ADWARE = 71;
        public static final int STREAMING_MEDIA = 72;
        public static final int SWIMSUITS_AND_INTIMATE_APPAREL = 73;
        public static final int TRAINING_AND_TOOLS = 74;
        public static final int TRANSLATION = 75;
        public static final int TRAVEL = 76;
        public static final int UNCATEGORIZED = 77;
        public static final int UNCONFIRMED_SPAMSOURCES = 78;
        public static final int WEAPONS = 79;
        public static final int WEB_ADVERTISEMENTS = 80;
        public static final int WEB_BASED_EMAIL = 81;
        public static final int WEB_HOSTING = 82;
    }

    /**
     * Three codes 0 to 2 ordered from finest to coarsest unit; they are codes, not multipliers, so
     * HOUR is 2 and an amount in hours still needs a factor of 3600 to become seconds.
     */
    public static final class UnitsOfTime {
        private UnitsOfTime() {
        }

        public static final int SECOND = 0;
        public static final int MINUTE = 1;
        public static final int HOUR = 2;
    }

    /**
     * NOT_IMPOSED is 0, so an unset int reads as NOT_IMPOSED rather than DISABLED; DISABLED 1 and
     * ENABLED 2 are the two imposed states.
     */
    public static final class TernaryFeatureState {
        private TernaryFeatureState() {
        }

        public static final int NOT_IMPOSED = 0;
        public static final int DISABLED = 1;
        public static final int ENABLED = 2;
    }

    /**
     * CLEAR_DATA is 0, so an unset int selects clearing data rather than retaining it.
     */
    public static final class ManageAppConfigType {
        private ManageAppConfigType() {
        }

        public static final int CLEAR_DATA = 0;
        public static final int RETAIN_DATA = 1;
    }

    /**
     * ALL_APPS is 0, so an unset int selects all apps; SPECIFIC_APPS 1 is the only other code.
     */
    public static final class ManageAppApplyConfigType {
        private ManageAppApplyConfigType() {
        }

        public static final int ALL_APPS = 0;
        public static final int SPECIFIC_APPS = 1;
    }

    public static final class ManageAppConstants {
        private ManageAppConstants() {
        }
    }

    /**
     * NONE is 0; the two named apps take 1 and 2 and are exclusive codes rather than bits.
     */
    public static final class AuthenticatorAppType {
        private AuthenticatorAppType() {
        }

        public static final int NONE = 0;
        public static final int MICROSOFT_AUTHENTICATOR = 1;
        public static final int IMPRIVATA = 2;
    }

    public static final class AppConstants {
        private AppConstants() {
        }
    }

    /**
     * Seven codes 0 to 6. The numbers do not rank strength: ALPHANUMERIC is 0, ALPHABETIC 1 and
     * NUMERIC 2, so quality >= NUMERIC does not mean "numeric or stronger". An unset int reads as
     * ALPHANUMERIC.
     */
    public static final class PasswordQuality {
        private PasswordQuality() {
        }

        public static final int ALPHANUMERIC = 0;
        public static final int ALPHABETIC = 1;
        public static final int NUMERIC = 2;
        public static final int SOMETHING = 3;
        public static final int SMART_CARD = 4;
        public static final int BIOMETRIC = 5;
        public static final int COMPLEXITY = 6;
    }

    /**
     * Four codes rising from NONE 0 to HIGH 3, so complexity >= MEDIUM matches MEDIUM and HIGH.
     */
    public static final class PasswordComplexity {
        private PasswordComplexity() {
        }

        public static final int NONE = 0;
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;
    }

    /**
     * PIN is 0. ALPHABETIC and ALPHANUMERIC are 1 and 2 here, while the password quality class
     * numbers them 1 and 0, so values cannot be copied between the two classes unchanged.
     */
    public static final class DynamicPasswordType {
        private DynamicPasswordType() {
        }

        public static final int PIN = 0;
        public static final int ALPHABETIC = 1;
        public static final int ALPHANUMERIC = 2;
    }

    /**
     * Code 2 has no name: values are 0, 1 and 3 to 8. NONE is 0, so an unset int reads as no
     * repository.
     */
    public static final class ContentRepositorySettingsRepositoryType {
        private ContentRepositorySettingsRepositoryType() {
        }

        public static final int NONE = 0;
        public static final int WEB_DAV = 1;
        public static final int SHARE_POINT_ONLINE = 3;
        public static final int ONE_DRIVE_FOR_BUSINESS = 4;
        public static final int ONE_DRIVE = 5;
        public static final int BOX = 6;
        public static final int NEXT_CLOUD = 7;
        public static final int CONTENT_LIBRARY = 8;
    }

    /**
     * Two codes; AUTO_LOGIN is 0 and therefore the unset reading.
     */
    public static final class ContentRepositoryAuthenticationType {
        private ContentRepositoryAuthenticationType() {
        }

        public static final int AUTO_LOGIN = 0;
        public static final int LDAP = 1;
    }

    /**
     * NONE 0 and LDAP_CREDENTIALS 1; an unset int reads as no authentication.
     */
    public static final class ApplicationSettingAuthenticationType {
        private ApplicationSettingAuthenticationType() {
        }

        public static final int NONE = 0;
        public static final int LDAP_CREDENTIALS = 1;
    }

    /**
     * Abbreviated key texts, matched exactly: EMPTY_QUARANTINE_SCHEDULE is "QuarClrSched", so uses
     * are found by the string, not by the Java name.
     */
    public static final class AntivirusSectionConstants {
        private AntivirusSectionConstants() {
        }

        public static final String EMPTY_QUARANTINE_SCHEDULE = "QuarClrSched";
        public static final String DELETE_INFECTED_FILES = "DelInfFiles";
        public static final String QUARANTINE_INFECTED_FILES = "QuarInfFiles";
        public static final String DELETE_INFECTED_APPLICATIONS = "DelInfApps";
        public static final String QUARANTINE_INFECTED_APPLICATIONS = "QuarInfApps";
        public static final String FILE_MONITOR_ENABLED = "FileMon";
        public static final String APPLICATION_MONITOR_ENABLED = "AppMon";
        public static final String SCAN_SCHEDULE = "ScanSched";
        public static final String QUARANTINE_LOCATION = "QuarLoc";
        public static final String WHITELIST = "Whitelist";
    }

    /**
     * UNKNOWN 0, APPLICATION 1 and FILE 2; plain codes, not flags.
     */
    public static final class AntivirusItemType {
        private AntivirusItemType() {
        }

        public static final int UNKNOWN = 0;
        public static final int APPLICATION = 1;
        public static final int FILE = 2;
    }

    /**
     * Eight codes 0 to 7; OPEN is 0 and the five EAP methods take 3 to 7, so level >= EAPLEAP
     * selects exactly the EAP entries.
     */
    public static final class WirelessPolicySecurityLevel {
        private WirelessPolicySecurityLevel() {
        }

        public static final int OPEN = 0;
        public static final int WEP = 1;
        public static final int WPA = 2;
        public static final int EAPLEAP = 3;
        public static final int EAPFAST = 4;
        public static final int EAPPEAP = 5;
        public static final int EAPTTLS = 6;
        public static final int EAPTLS = 7;
    }

    public static final class VPNPerAppSectionConstants {
        private VPNPerAppSectionConstants() {
        }
    }

    /**
     * DIRECT 0 and PAC 1. The five-code proxy mode class below also has DIRECT 0 but puts its
     * script mode at 2, so values from the two classes are not interchangeable.
     */
    public static final class ProxyType {
        private ProxyType() {
        }

        public static final int DIRECT = 0;
        public static final int PAC = 1;
    }

    /**
     * Codes do not follow frequency: DAILY 0, EVERY_HOUR 1, EVERY_TWO_HOURS 2 and NEVER 3, so a
     * larger code is not consistently a rarer or more frequent schedule; an unset int reads as
     * DAILY.
     */
    public static final class PeriodicAttestationFrequency {
        private PeriodicAttestationFrequency() {
        }

        public static final int DAILY = 0;
        public static final int EVERY_HOUR = 1;
        public static final int EVERY_TWO_HOURS = 2;
        public static final int NEVER = 3;
    }

    /**
     * Key texts for the section's settings, matched exactly; each is the Java name in camel case.
     */
    public static final class ManagedGooglePlaySectionConstants {
        private ManagedGooglePlaySectionConstants() {
        }

        public static final String APPLICATION_FEEDBACK = "ApplicationFeedback";
        public static final String APPLICATION_UPDATES = "ApplicationUpdates";
        public static final String MAINTENANCE_WINDOW_REQUIRED = "MaintenanceWindowRequired";
        public static final String MAINTENANCE_START_TIME = "MaintenanceStartTime";
        public static final String MAINTENANCE_DURATION = "MaintenanceDuration";
    }

    /**
     * NOT_IMPOSED 0 and DISABLED 1 match the first two codes of the ternary feature state class,
     * but 2 here is HIGH_ACCURACY, not ENABLED, and 3 and 4 add further modes.
     */
    public static final class LocationAccuracy {
        private LocationAccuracy() {
        }

        public static final int NOT_IMPOSED = 0;
        public static final int DISABLED = 1;
        public static final int HIGH_ACCURACY = 2;
        public static final int GPSONLY = 3;
        public static final int BATTERY_SAVING = 4;
    }

    /**
     * Feature keys matched by exact, case-sensitive text. Most start with "Disable", but some do
     * not (PREVENT_UNINSTALL_APPS, the MINIMUM_ and REQUIRE_ keys, PERSIST_GPS, PERSIST_NFC and
     * the BLOCK_OS_ keys), and several texts also serve as keys in the feature-control classes
     * further down, such as "DisableBluetooth" and "DisableCamera".
     */
    public static final class DeviceDeviceFeatureControlConstants {
        private DeviceDeviceFeatureControlConstants() {
        }

        public static final String DISABLE_BACKGROUND_DATA = "DisableBackgroundData";
        public static final String DISABLE_BLUETOOTH = "DisableBluetooth";
        public static final String DISABLE_CAMERA = "DisableCamera";
        public static final String DISABLE_CELLULAR_DATA = "DisableCellularData";
        public static final String DISABLE_CLIPBOARD = "DisableClipboard";
        public static final String DISABLE_HOME_KEY = "DisableHomeKey";
        public static final String DISABLE_INCOMING_SMS = "DisableIncomingSms";
        public static final String DISABLE_INCOMING_MMS = "DisableIncomingMms";
        public static final String DISABLE_MICROPHONE = "DisableMicrophone";
        public static final String DISABLE_OUTGOING_SMS = "DisableOutgoingSms";
        public static final String DISABLE_OUTGOING_MMS = "DisableOutgoingMms";
        public static final String DISABLE_SD_CARD_WRITING = "DisableSdCardWriting";
        public static final String DISABLE_VOICE_DIALER = "DisableVoiceDialer";
        public static final String DISABLE_VPN = "DisableVpn";
        public static final String DISABLE_WIFI = "DisableWifi";
        /**
         * Spelled "WiFi" with a capital F, while most keys here use "Wifi"; "DisableWiFiHotspot"
         * and "DisableWifiHotspotChanges" therefore differ in more than the suffix.
         */
        public static final String DISABLE_WIFI_HOTSPOT = "DisableWiFiHotspot";
        /**
         * DISABLE_SDCARD is "DisableSDCard", but DISABLE_SD_CARD_WRITING above is
         * "DisableSdCardWriting"; the capitalisation of SD differs between them.
         */
        public static final String DISABLE_SDCARD = "DisableSDCard";
        public static final String DISABLE_ALL_TETHERING = "DisableAllTethering";
        public static final String DISABLE_BTTETHERING = "DisableBTTethering";
        public static final String DISABLE_USB_TETHERING = "DisableUSBTethering";
        public static final String DISABLE_BTPAIRING = "DisableBTPairing";
        public static final String DISABLE_BTDISCOVERABLE = "DisableBTDiscoverable";
        public static final String DISABLE_ANDROID_MARKET = "DisableAndroidMarket";
        public static final String PREVENT_UNINSTALL_APPS = "PreventUninstallApps";
        public static final String DISABLE_USB_OTG = "DisableUSBOTG";
        public static final String DISABLE_USB_DEBUGGING = "DisableUSBDebugging";
        public static final String DISABLE_KIES = "DisableKies";
        public static final String DISABLE_WIFI_PROFILES = "DisableWifiProfiles";
        public static final String MINIMUM_WIFI_SECURITY_LEVEL = "MinimumWifiSecurityLevel";
        public static final String MINIMUM_CERTIFICATE_SECURITY_LEVEL = "MinimumCertificateSecurityLevel";
        public static final String DISABLE_BROWSER = "DisableBrowser";
        public static final String DISABLE_SBEAM = "DisableSBeam";
        public static final String DISABLE_SCREEN_CAPTURE = "DisableScreenCapture";
        public static final String DISABLE_SHARE_LIST = "DisableShareList";
        public static final String DISABLE_BTDATA_TRANSFER = "DisableBTDataTransfer";
        public static final String DISABLE_BTOUTGOING_CALLS = "DisableBTOutgoingCalls";
        public static final String DISABLE_WIFI_PROMPT_FOR_CREDENTIALS = "DisableWifiPromptForCredentials";
        public static final String REQUIRE_BTPASSWORD = "RequireBTPassword";
        public static final String REQUIRE_BTPASSWORD_FOR_DISCOVERY = "RequireBTPasswordForDiscovery";
        public static final String DISABLE_BTDESKTOP_CONNECTIVITY = "DisableBTDesktopConnectivity";
        public static final String DISABLE_BTLIMITED_DISCOVERABLE_MODE = "DisableBTLimitedDiscoverableMode";
        public static final String DISABLE_WIFI_CHANGES = "DisableWifiChanges";
        public static final String DISABLE_WIFI_TETHERING = "DisableWifiTethering";
        public static final String DISABLE_WIFI_HOTSPOT_CHANGES = "DisableWifiHotspotChanges";
        public static final String DISABLE_MASS_STORAGE = "DisableMassStorage";
        public static final String DISABLE_ANDROID_BEAM = "DisableAndroidBeam";
        public static final String DISABLE_CALLS_BUT_EMERGENCY = "DisableCallsButEmergency";
        public static final String DISABLE_CALLER_ID_DISPLAY = "DisableCallerIdDisplay";
        public static final String DISABLE_SAFE_MODE = "DisableSafeMode";
        public static final String DISABLE_WIFI_SETTINGS_CASIO = "DisableWiFiSettingsCasio";
        public static final String DISABLE_OPEN_AP = "DisableOpenAp";
        public static final String DISABLE_MMS_WITH_LATER_DELIVERY = "DisableMmsWithLaterDelivery";
        public static final String DISABLE_SMS_WITH_LATER_DELIVERY = "DisableSmsWithLaterDelivery";
        public static final String DISABLE_WAP_PUSH = "DisableWapPush";
        public static final String DISABLE_REMOVE_AGENT = "DisableRemoveAgent";
        public static final String PERSIST_GPS = "PersistGps";
        public static final String PERSIST_NFC = "PersistNfc";
        public static final String DISABLE_AIR_COMMAND = "DisableAirCommand";
        public static final String DISABLE_AIR_VIEW = "DisableAirView";
        public static final String DISABLE_NOTIFICATION_PANEL = "DisableNotificationPanel";
        public static final String DISABLE_QUICK_SETTINGS_EDIT = "DisableQuickSettingsEdit";
        public static final String DISABLE_LOCK_SCREEN_SHORTCUTS = "DisableLockScreenShortcuts";
        public static final String DISABLE_LOCK_SCREEN_MULTI_WIDGETS = "DisableLockScreenMultiWidgets";
        public static final String DISABLE_ROAMING_SYNCING = "DisableRoamingSyncing";
        public static final String DISABLE_ROAMING_WAP_PUSH_PROCESSING = "DisableRoamingWapPushProcessing";
        public static final String DISABLE_ROAMING_DATA_USAGE = "DisableRoamingDataUsage";
        public static final String DISABLE_DATE_TIME_CHANGE = "DisableDateTimeChange";
        public static final String DISABLE_BIOMETRIC_FINGERPRINT_AUTH = "DisableBiometricFingerprintAuth";
        public static final String DISABLE_BIOMETRIC_IRIS_AUTH = "DisableBiometricIrisAuth";
        public static final String DISABLE_NFC = "DisableNFC";
        public static final String DISABLE_FACTORY_RESET = "DisableFactoryReset";
        public static final String DISABLE_APPLICATION_INSTALLATION = "DisableApplicationInstallation";
        public static final String DISABLE_QUICK_SETTING_BATTERY_NOTIFICATION = "DisableQuickSettingBatteryNotification";
        public static final String DISABLE_QUICK_SETTING_TIME_NOTIFICATION = "DisableQuickSettingTimeNotification";
        public static final String DISABLE_STOP_SYSTEM_APP = "DisableStopSystemApp";
        public static final String BLOCK_OS_UPGRADE = "BlockOsUpgrade";
        public static final String BLOCK_OS_UPGRADE_OVER_CELLULAR = "BlockOsUpgradeOverCellular";
        public static final String DISABLE_GPS_STATE_CHANGE = "DisableGpsStateChange";
        public static final String DISABLE_VIDEO_RECORDING = "DisableVideoRecording";
        public static final String DISABLE_DOZE_MODE = "DisableDozeMode";
        public static final String DISABLE_MULTI_WINDOW = "DisableMultiWindow";
        public static final String DISABLE_CLIPBOARD_SHARING = "DisableClipboardSharing";
        public static final String DISABLE_MULTI_USER = "DisableMultiUser";
        public static final String DISABLE_WALLPAPER_CHANGE = "DisableWallpaperChange";
        public static final String DISABLE_SETTINGS = "DisableSettings";
        public static final String DISABLE_POWER_OFF = "DisablePowerOff";
        public static final String DISABLE_WIFI_DIRECT = "DisableWifiDirect";
        public static final String DISABLE_UNKNOWN_SOURCES = "DisableUnknownSources";
        public static final String DISABLE_BACKGROUND_PROCESS_LIMIT = "DisableBackgroundProcessLimit";
        public static final String DISABLE_ENFORCE_SPD = "DisableEnforceSPD";
        public static final String DISABLE_YOUTUBE = "DisableYoutube";
        public static final String DISABLE_ACCOUNT_ADDITION = "DisableAccountAddition";
        public static final String DISABLE_USB_MEDIA_PLAYER = "DisableUsbMediaPlayer";
        public static final String DISABLE_USB_HOST_STORAGE = "DisableUsbHostStorage";
        public static final String DISABLE_AUDIO_RECORDING = "DisableAudioRecording";
        public static final String DISABLE_NON_TRUSTED_APP_INSTALLATION = "DisableNonTrustedAppInstallation";
        public static final String DISABLE_MOCK_LOCATIONS = "DisableMockLocations";
        public static final String DISABLE_GOOGLE_BACKUP = "DisableGoogleBackup";
        public static final String DISABLE_USER_MOBILE_DATA_LIMIT = "DisableUserMobileDataLimit";
        public static final String DISABLE_GOOGLE_CRASH_REPORT = "DisableGoogleCrashReport";
        public static final String DISABLE_AIRPLANE_MODE = "DisableAirplaneMode";
    }

    /**
     * CONFIGURED_FOR_ANDROID_MANAGEMENT_DEVICE has the same text as the constant of that name in
     * the authentication key class below, so the two classes share one key string.
     */
    public static final class FactoryResetProtectionSectionConstants {
        private FactoryResetProtectionSectionConstants() {
        }

        public static final String CONFIGURED_FOR_ANDROID_MANAGEMENT_DEVICE = "ConfiguredForAndroidManagementDevice";
        public static final String DISABLE_FACTORY_RESET_PROTECTION = "DisableFactoryResetProtection";
        public static final String ASSOCIATIONS = "Associations";
    }

    /**
     * Two keys for one association entry, matched by exact text.
     */
    public static final class FactoryResetProtectionAssociationConstants {
        private FactoryResetProtectionAssociationConstants() {
        }

        public static final String GOOGLE_ACCOUNT_ID = "GoogleAccountId";
        public static final String ASSOCIATED_EMAIL = "AssociatedEmail";
    }

    /**
     * Three codes 0, 1 and 255. Since 255 has every low bit set, 255 & 1 is 1, so an & test for
     * the middle code also matches DISABLE_EVERYWHERE; only == separates them. The same 0/1/255
     * layout recurs in the cookie, contact sharing and account creation classes further down.
     */
    public static final class DisableCopyPaste {
        private DisableCopyPaste() {
        }

        public static final int DO_NOT_DISABLE = 0;
        public static final int DISABLE_EXCEPT_WITHIN_ANDROID_WORK_CONTAINER = 1;
        public static final int DISABLE_EVERYWHERE = 255;
    }

    public static final class DeviceInActivitySectionConstants {
        private DeviceInActivitySectionConstants() {
        }
    }

    /**
     * Key texts do not always match the Java names: BLUETOOTH_STATE is "DisableBluetooth",
     * DATA_ROAMING_STATE "DisableRoamingDataUsage", WIFI_STATE "DisableWifi", REDACT_NOTIFICATIONS
     * "DisableKeyguardUnredactedNotifications" and WIFI_MANAGEMENT "DisableWifiManagement", so
     * uses are found by the string. Equal string literals are interned and equal under equals, so
     * a map keyed by these strings cannot tell this class's key from the same text in another
     * class.
     */
    public static final class FeatureControlSectionConstants {
        private FeatureControlSectionConstants() {
        }

        public static final String STAY_AWAKE_WHILE_CHARGING = "StayAwakeWhileCharging";
        public static final String BLOCK_CONNECTIONS_WITHOUT_VPN = "BlockConnectionsWithoutVPN";
        public static final String ATTESTATION_FREQUENCY = "AttestationFrequency";
        public static final String BLUETOOTH_STATE = "DisableBluetooth";
        public static final String DATA_ROAMING_STATE = "DisableRoamingDataUsage";
        public static final String WIFI_STATE = "DisableWifi";
        public static final String ENABLE_BACKUP_SERVICES = "EnableBackupServices";
        public static final String ENABLE_ALWAYS_ON_VPN = "EnableAlwaysOnVpn";
        public static final String DISABLE_VPN_MANAGEMENT = "DisableVpnManagement";
        public static final String DISABLE_WIFI_DIRECT = "DisableWifiDirect";
        public static final String REDACT_NOTIFICATIONS = "DisableKeyguardUnredactedNotifications";
        public static final String DISABLE_KEYGUARD_SECURE_NOTIFICATIONS = "DisableKeyguardSecureNotifications";
        public static final String DISABLE_KEYGUARD_FEATURES_ALL = "DisableKeyguardFeaturesAll";
        public static final String DISABLE_KEYGUARD_TRUST_AGENTS = "DisableKeyguardTrustAgents";
        public static final String DISABLE_KEYGUARD_CAMERA = "DisableKeyguardCamera";
        public static final String DISABLE_MASS_STORAGE = "DisableMassStorage";
        public static final String DISABLE_COPY_PASTE = "DisableCopyPaste";
        public static final String DISABLE_FACTORY_RESET = "DisableFactoryReset";
        public static final String DISABLE_OUTGOING_CALLS = "DisableOutgoingCalls";
        public static final String DISABLE_SMS = "DisableSms";
        public static final String DISABLE_WORK_ACCOUNT_CREATION = "DisableWorkAccountCreation";
        public static final String DISABLE_PERSONAL_ACCOUNT_CREATION = "DisablePersonalAccountCreation";
        public static final String DISABLE_INSTALLATION_FROM_UNKNOWN_SOURCES = "DisableInstallationFromUnknownSources";
        public static final String DISABLE_INSTALLATION_FROM_UNKNOWN_SOURCES_PERSONAL = "DisableInstallationFromUnknownSourcesPersonal";
        public static final String DISABLE_NETWORK_SETTINGS_RESET = "DisableNetworkSettingsReset";
        public static final String DISABLE_FINGERPRINT_AUTHENTICATION = "DisableFingerprintAuthentication";
        public static final String DISABLE_BLUETOOTH_CONTACT_SHARING = "DisableBluetoothContactSharing";
        public static final String DISABLE_VERIFY_APPS = "DisableVerifyApps";
        public static final String DISABLE_SAFE_BOOT = "DisableSafeBoot";
        public static final String DISABLE_CELLULAR2_G = "DisableCellular2G";
        public static final String ENABLE_SAFETY_NET_ON_CHECK_IN = "EnableSafetyNetOnCheckIn";
        public static final String DISABLE_SHARING_ADMIN_CONFIGURED_WIFI = "DisableSharingAdminConfiguredWifi";
        public static final String DISABLE_OUTGOING_NFC = "DisableOutgoingNfc";
        public static final String DISABLE_PRINTING = "DisablePrinting";
        public static final String DISABLE_SCREEN_CAPTURE_ON_PERSONAL = "DisableScreenCaptureOnPersonal";
        public static final String DISABLE_CREATE_WINDOWS = "DisableCreateWindows";
        public static final String DISABLE_CAMERA_ON_PERSONAL = "DisableCameraOnPersonal";
        public static final String DISABLE_BLUETOOTH_MANAGEMENT = "DisableBluetoothManagement";
        public static final String DISABLE_TETHERING_MANAGEMENT = "DisableTetheringManagement";
        public static final String MINIMUM_WIFI_SECURITY_LEVEL = "MinimumWifiSecurityLevel";
        public static final String DISABLE_ADD_WIFI_CONFIGURATION = "DisableAddWifiConfiguration";
        public static final String DISABLE_CHANGE_WIFI_STATE = "DisableChangeWifiState";
        public static final String DISABLE_DOZE_MODE = "DisableDozeMode";
        public static final String DISABLE_SCREEN_TIMEOUT = "DisableScreenTimeout";
        public static final String DISABLE_CAMERA = "DisableCamera";
        public static final String DISABLE_SCREEN_CAPTURE = "DisableScreenCapture";
        public static final String WIFI_MANAGEMENT = "DisableWifiManagement";
        public static final String ALLOW_CROSS_PROFILE_SHARING = "AllowCrossProfileSharing";
        public static final String LOCATION_ACCURACY = "LocationAccuracy";
        public static final String DISABLE_BRIGHTNESS_CONFIGURATION_MANAGEMENT = "DisableBrightnessConfigurationManagement";
        public static final String DISABLE_CROSS_PROFILE_CALLER_ID = "DisableCrossProfileCallerId";
        public static final String DISABLE_LOCATION_SHARING = "DisableLocationSharing";
        public static final String DISABLE_MANAGED_APP_UNINSTALLATION = "DisableManagedAppUninstallation";
        public static final String DISABLE_USB_DEBUGGING = "DisableUSBDebugging";
        public static final String DISABLE_DATE_TIME_CONFIG = "DisableDateTimeConfig";
        public static final String DISABLE_THIRD_PARTY_INPUT_METHODS = "DisableThirdPartyInputMethods";
        public static final String DISABLE_ULTRA_WIDEBAND = "DisableUltraWideband";
        public static final String DISABLE_FIRST_USE_HINTS = "DisableFirstUseHints";
        /**
         * The two message keys close the list and have the same text in the work feature-control
         * class below.
         */
        public static final String LONG_RESTRICTION_MESSAGE = "LongRestrictionMessage";
        public static final String SHORT_RESTRICTION_MESSAGE = "ShortRestrictionMessage";
    }

    /**
     * Five codes 0 to 4; DIRECT is 0 as in the two-code proxy class above, but PAC is 1 there
     * while PAC_SCRIPT is 2 here.
     */
    public static final class ChromeProxyMode {
        private ChromeProxyMode() {
        }

        public static final int DIRECT = 0;
        public static final int AUTO_DETECT = 1;
        public static final int PAC_SCRIPT = 2;
        public static final int FIXED_SERVERS = 3;
        public static final int SYSTEM = 4;
    }

    /**
     * Four codes 0 to 3; USER is 0, so an unset int reads as USER rather than ALWAYS or NEVER.
     */
    public static final class AutoUpdatePolicy {
        private AutoUpdatePolicy() {
        }

        public static final int USER = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;
        public static final int WIFI_ONLY = 3;
    }

    /**
     * Key texts for authentication settings, many abbreviated, all matched exactly including case:
     * ADMIN_PASSWORD is the all-lowercase "adminpassword". Most work-profile keys are their device
     * key with a leading "W", e.g. "MFPWFW" to "WMFPWFW" and "CacAuth" to "WCacAuth", but two
     * break that rule, so a work key cannot be built by prefixing alone.
     */
    public static final class AuthenticationSectionConstants {
        private AuthenticationSectionConstants() {
        }

        public static final String ADMIN_PASSWORD = "adminpassword";
        public static final String LOCKOUT_TIME = "LockoutTime";
        public static final String PASSWORD_ATTEMPTS = "PasswordAttempts";
        public static final String REVERT_TIMEOUT = "RevertTimeout";
        public static final String USER_PASSWORD = "UserPassword";
        public static final String MAXIMUM_FAILED_ATTEMPTS = "MFPWFW";
        public static final String MAXIMUM_PASSWORD_AGE = "MPA";
        public static final String MINIMUM_NON_ALPHANUMERIC_NUMBER = "MNAN";
        public static final String MINIMUM_PASSWORD_LENGTH = "PWML";
        public static final String UNIQUE_PASSWORDS_BEFORE_REUSE = "UPBR";
        public static final String PASSWORD_QUALITY = "PWQ";
        public static final String DYNAMIC_PASSWORD_LENGTH = "DynamicPasswordLength";
        public static final String DYNAMIC_PASSWORD_TYPE = "DynamicPasswordType";
        public static final String CONFIGURED_FOR_ANDROID_MANAGEMENT_DEVICE = "ConfiguredForAndroidManagementDevice";
        public static final String MANAGED_DEVICE_DISABLE_SWIPE = "ManagedDeviceDisableSwipe";
        public static final String IDLE_TIMEOUT_IN_MINUTES = "IdleTimeoutInMinutes";
        public static final String IDLE_TIMEOUT = "ITO";
        public static final String MINIMUM_UPPERCASE = "MinUpperChars";
        public static final String MINIMUM_LOWERCASE = "MinLowerChars";
        public static final String MINIMUM_LETTERS = "MinLetterChars";
        public static final String MINIMUM_NUMERIC_CHARACTERS = "MinNumericChars";
        public static final String CAC_AUTHENTICATION = "CacAuth";
        public static final String MAXIMUM_HOURS_AUTHENTICATION_TIMEOUT = "MaxHoursAuthTimeout";
        public static final String PASSWORD_RESTRICTION = "PasswordRestriction";
        public static final String ENFORCE_USER_PASSWORD_POLICY = "EnforceUserPasswordPolicy";
        public static final String PASSWORD_COMPLEXITY = "PasswordComplexity";
        public static final String ENFORCE_WORK_PROFILE_PASSWORD_POLICY = "EnforceWorkProfilePasswordPolicy";
        public static final String WORK_PROFILE_MAXIMUM_FAILED_ATTEMPTS = "WMFPWFW";
        public static final String WORK_PROFILE_MAXIMUM_PASSWORD_AGE = "WMPA";
        public static final String WORK_PROFILE_MINIMUM_NON_ALPHANUMERIC_NUMBER = "WMNAN";
        public static final String WORK_PROFILE_MINIMUM_PASSWORD_LENGTH = "WPWML";
        public static final String WORK_PROFILE_UNIQUE_PASSWORDS_BEFORE_REUSE = "WUPBR";
        public static final String WORK_PROFILE_PASSWORD_QUALITY = "WPWQ";
        /**
         * "WorkProfileIdleTimeoutInMinutes" uses a full-word prefix, not "W" +
         * "IdleTimeoutInMinutes", unlike "WITO" below.
         */
        public static final String WORK_PROFILE_IDLE_TIMEOUT_IN_MINUTES = "WorkProfileIdleTimeoutInMinutes";
        public static final String WORK_PROFILE_IDLE_TIMEOUT = "WITO";
        public static final String WORK_PROFILE_MINIMUM_UPPERCASE = "WMinUpperChars";
        public static final String WORK_PROFILE_MINIMUM_LOWERCASE = "WMinLowerChars";
        public static final String WORK_PROFILE_MINIMUM_LETTERS = "WMinLetterChars";
        public static final String WORK_PROFILE_MINIMUM_NUMERIC_CHARACTERS = "WMinNumericChars";
        public static final String WORK_PROFILE_CAC_AUTHENTICATION = "WCacAuth";
        public static final String WORK_PROFILE_PASSWORD_COMPLEXITY = "WPasswordComplexity";
        /**
         * "WPMaxHoursAuthTimeout" adds "WP", not "W", to the device key "MaxHoursAuthTimeout".
         */
        public static final String WORK_PROFILE_MAXIMUM_HOURS_AUTHENTICATION_TIMEOUT = "WPMaxHoursAuthTimeout";
        public static final String NOTIFY_USER_OF_POOR_QUALITY_PASSWORD = "NotifyUserOfPoorQualityPassword";
    }

    public static final class AndroidWorkWallpaperSectionConstants {
        private AndroidWorkWallpaperSectionConstants() {
        }
    }

    public static final class AndroidWorkPhoneCallPolicySectionConstants {
        private AndroidWorkPhoneCallPolicySectionConstants() {
        }
    }

    /**
     * Three codes 0 to 2, with ALLOW_USERS_TO_CONFIGURE as 0 and therefore the reading of an unset
     * int.
     */
    public static final class AndroidWorkPasswordOptions {
        private AndroidWorkPasswordOptions() {
        }

        public static final int ALLOW_USERS_TO_CONFIGURE = 0;
        public static final int ENABLE_PASSWORD_ENFORCEMENT = 1;
        public static final int DISABLE_LOCK_SCREEN = 2;
    }

    public static final class AndroidWorkGlobalHttpProxySectionConstants {
        private AndroidWorkGlobalHttpProxySectionConstants() {
        }

        public static final String PROXY_TYPE = "ProxyType";
        public static final String PROXY = "Proxy";
        /**
         * The key text is the singular "Exception", though the Java name is plural; a lookup with
         * "Exceptions" misses it.
         */
        public static final String EXCEPTIONS = "Exception";
    }

    /**
     * Each name that also appears in the earlier feature-control key class maps to the same text
     * here, including renamed ones such as BLUETOOTH_STATE to "DisableBluetooth", so both classes
     * address the same keys; this class adds entries of its own, such as MUTE_DEVICE_VOLUME and
     * DISABLE_STATUS_BAR.
     */
    public static final class AndroidWorkFeatureControlSectionConstants {
        private AndroidWorkFeatureControlSectionConstants() {
        }

        public static final String STAY_AWAKE_WHILE_CHARGING = "StayAwakeWhileCharging";
        public static final String BLOCK_CONNECTIONS_WITHOUT_VPN = "BlockConnectionsWithoutVPN";
        public static final String ATTESTATION_FREQUENCY = "AttestationFrequency";
        public static final String BLUETOOTH_STATE = "DisableBluetooth";
        public static final String DATA_ROAMING_STATE = "DisableRoamingDataUsage";
        public static final String WIFI_STATE = "DisableWifi";
        public static final String ENABLE_BACKUP_SERVICES = "EnableBackupServices";
        public static final String ENABLE_ALWAYS_ON_VPN = "EnableAlwaysOnVpn";
        public static final String REDACT_NOTIFICATIONS = "DisableKeyguardUnredactedNotifications";
        public static final String DISABLE_FINGERPRINT_AUTHENTICATION = "DisableFingerprintAuthentication";
        public static final String DISABLE_FIRST_USE_HINTS = "DisableFirstUseHints";
        public static final String DISABLE_KEYGUARD_CAMERA = "DisableKeyguardCamera";
        public static final String DISABLE_KEYGUARD_SECURE_NOTIFICATIONS = "DisableKeyguardSecureNotifications";
        public static final String DISABLE_KEYGUARD_FINGERPRINT = "DisableKeyguardFingerprint";
        public static final String DISABLE_KEYGUARD_FEATURES_ALL = "DisableKeyguardFeaturesAll";
        public static final String DISABLE_KEYGUARD_TRUST_AGENTS = "DisableKeyguardTrustAgents";
        public static final String DISABLE_COPY_PASTE = "DisableCopyPaste";
        public static final String DISABLE_FACTORY_RESET = "DisableFactoryReset";
        public static final String DISABLE_MICROPHONE = "DisableMicrophone";
        public static final String DISABLE_SCREEN_TIMEOUT = "DisableScreenTimeout";
        public static final String DISABLE_SCREEN_CAPTURE = "DisableScreenCapture";
        public static final String DISABLE_DATE_TIME_CONFIG = "DisableDateTimeConfig";
        public static final String DISABLE_CERTIFICATE_MANAGEMENT = "DisableCertificateManagement";
        public static final String MINIMUM_WIFI_SECURITY_LEVEL = "MinimumWifiSecurityLevel";
        public static final String WIFI_MANAGEMENT = "DisableWifiManagement";
        public static final String DISABLE_VPN_MANAGEMENT = "DisableVpnManagement";
        public static final String DISABLE_TETHERING_MANAGEMENT = "DisableTetheringManagement";
        public static final String DISABLE_OUTGOING_NFC = "DisableOutgoingNfc";
        public static final String DISABLE_OUTGOING_CALLS = "DisableOutgoingCalls";
        public static final String DISABLE_SMS = "DisableSms";
        public static final String MUTE_DEVICE_VOLUME = "MuteDeviceVolume";
        public static final String DISABLE_ADD_WIFI_CONFIGURATION = "DisableAddWifiConfiguration";
        public static final String DISABLE_BLUETOOTH_MANAGEMENT = "DisableBluetoothManagement";
        public static final String DISABLE_WIFI_DIRECT = "DisableWifiDirect";
        public static final String DISABLE_MASS_STORAGE = "DisableMassStorage";
        public static final String DISABLE_SAFE_BOOT = "DisableSafeBoot";
        public static final String DISABLE_CELLULAR2_G = "DisableCellular2G";
        public static final String ENABLE_SAFETY_NET_ON_CHECK_IN = "EnableSafetyNetOnCheckIn";
        public static final String DISABLE_SHARING_ADMIN_CONFIGURED_WIFI = "DisableSharingAdminConfiguredWifi";
        public static final String DISABLE_CHANGE_WIFI_STATE = "DisableChangeWifiState";
        public static final String DISABLE_BLUETOOTH_CONTACT_SHARING = "DisableBluetoothContactSharing";
        public static final String DISABLE_VERIFY_APPS = "DisableVerifyApps";
        public static final String DISABLE_PRINTING = "DisablePrinting";
        public static final String DISABLE_ULTRA_WIDEBAND = "DisableUltraWideband";
        public static final String DISABLE_USB_DEBUGGING = "DisableUSBDebugging";
        public static final String DISABLE_CAMERA = "DisableCamera";
        public static final String DISABLE_APP_MANAGEMENT = "DisableAppManagement";
        public static final String DISABLE_ENFORCE_SPD = "DisableEnforceSPD";
        public static final String DISABLE_SIDE_KEY = "DisableSideKey";
        public static final String DISABLE_STATUS_BAR = "DisableStatusBar";
        public static final String LOCATION_ACCURACY = "LocationAccuracy";
        public static final String DISABLE_MULTIPLE_GOOGLE_ACCOUNTS = "DisableMultipleGoogleAccounts";
        public static final String DISABLE_AMBIENT_DISPLAY = "DisableAmbientDisplay";
        public static final String DISABLE_AIRPLANE_MODE = "DisableAirplaneMode";
        public static final String DISABLE_BRIGHTNESS_CONFIGURATION_MANAGEMENT = "DisableBrightnessConfigurationManagement";
        public static final String ALLOW_CONTACT_SHARING = "AllowContactSharing";
        public static final String ALLOW_CROSS_PROFILE_SHARING = "AllowCrossProfileSharing";
        /**
         * Same text, "DisableSDCard", as DISABLE_SDCARD in the device feature key class, under a
         * name with one more underscore.
         */
        public static final String DISABLE_SD_CARD = "DisableSDCard";
        public static final String DISABLE_CREATE_WINDOWS = "DisableCreateWindows";
        public static final String DISABLE_CROSS_PROFILE_CALLER_ID = "DisableCrossProfileCallerId";
        public static final String DISABLE_DEVELOPER_OPTIONS = "DisableDeveloperOptions";
        public static final String DISABLE_DOZE_MODE = "DisableDozeMode";
        public static final String DISABLE_INSTALLATION_FROM_UNKNOWN_SOURCES = "DisableInstallationFromUnknownSources";
        public static final String DISABLE_LOCATION_SHARING = "DisableLocationSharing";
        public static final String DISABLE_MANAGED_APP_UNINSTALLATION = "DisableManagedAppUninstallation";
        public static final String DISABLE_MULTI_USER = "DisableMultiUser";
        public static final String DISABLE_NETWORK_SETTINGS_RESET = "DisableNetworkSettingsReset";
        public static final String DISABLE_REMOVE_AGENT = "DisableRemoveAgent";
        public static final String DISABLE_THIRD_PARTY_INPUT_METHODS = "DisableThirdPartyInputMethods";
        public static final String LONG_RESTRICTION_MESSAGE = "LongRestrictionMessage";
        public static final String SHORT_RESTRICTION_MESSAGE = "ShortRestrictionMessage";
    }

    /**
     * Short key texts "White" and "Black", unlike the "Whitelist" key text in the antivirus key
     * class; a lookup with the longer form misses these entries.
     */
    public static final class AndroidWorkChromeWebFilterPolicySectionConstants {
        private AndroidWorkChromeWebFilterPolicySectionConstants() {
        }

        public static final String WHITELIST = "White";
        public static final String BLACKLIST = "Black";
    }

    /**
     * Browser setting keys; each text is the Java name in camel case, matched exactly.
     */
    public static final class AndroidWorkBrowserSectionConstants {
        private AndroidWorkBrowserSectionConstants() {
        }

        public static final String DISABLE_JAVA_SCRIPT = "DisableJavaScript";
        public static final String DISABLE_POPUPS = "DisablePopups";
        public static final String DISABLE_PREFETCHING = "DisablePrefetching";
        public static final String ALLOW_COOKIES = "AllowCookies";
        public static final String DEFAULT_SEARCH_PROVIDER = "DefaultSearchProvider";
        public static final String DISABLE_DATA_COMPRESSION = "DisableDataCompression";
        public static final String DISABLE_PASSWORD_MANAGEMENT = "DisablePasswordManagement";
        public static final String DISABLE_AUTOFILL = "DisableAutofill";
        public static final String DISABLE_LOCATION_TRACKING = "DisableLocationTracking";
        public static final String DISABLE_INCOGNITO_MODE = "DisableIncognitoMode";
        public static final String DISABLE_BROWSER_HISTORY = "DisableBrowserHistory";
        public static final String ENFORCE_SAFE_SEARCH = "EnforceSafeSearch";
        public static final String DISABLE_BOOKMARK_EDIT = "DisableBookmarkEdit";
        public static final String DISABLE_SEARCH_SUGGESTIONS = "DisableSearchSuggestions";
        public static final String ENABLE_TRANSLATION = "EnableTranslation";
    }

    /**
     * NONE 0, ALLOW_FOR_SESSION_ONLY 1 and ALL 255; as with the copy-paste codes, 255 & 1 is
     * nonzero, so only == tells the middle code from ALL.
     */
    public static final class AllowCookies {
        private AllowCookies() {
        }

        public static final int NONE = 0;
        public static final int ALLOW_FOR_SESSION_ONLY = 1;
        public static final int ALL = 255;
    }

    /**
     * Same 0/1/255 layout: the limited level is 1 and ALL is 255, distinguishable only by
     * equality.
     */
    public static final class AllowContactSharing {
        private AllowContactSharing() {
        }

        public static final int NONE = 0;
        public static final int ALLOW_NAME_AND_PHONE_NUMBER_ONLY = 1;
        public static final int ALL = 255;
    }

    /**
     * Same 0/1/255 layout, with GOOGLE_ACCOUNT as the middle code 1 and ALL_ACCOUNTS as 255.
     */
    public static final class AccountCreationRestriction {
        private AccountCreationRestriction() {
        }

        public static final int NONE = 0;
        public static final int GOOGLE_ACCOUNT = 1;
        public static final int ALL_ACCOUNTS = 255;
    }

    /**
     * Ascending levels, so level >= LOLLIPOP (21) matches LOLLIPOP and every higher named level.
     * The list skips 2, 6, 7, 10, 12, 13, 15, 17, 18 and 20, so an int holding one of those equals
     * no constant and can be placed only by range comparisons. NONE is 0.
     */
    public static final class AndroidApiLevel {
        private AndroidApiLevel() {
        }

        public static final int NONE = 0;
        public static final int BASE = 1;
        public static final int CUPCAKE = 3;
        public static final int DONUT = 4;
        public static final int ECLAIR = 5;
        public static final int FROYO = 8;
        public static final int GINGERBREAD = 9;
        public static final int HONEYCOMB = 11;
        public static final int ICE_CREAM_SANDWICH = 14;
        public static final int JELLYBEAN = 16;
        public static final int KIT_KAT = 19;
        public static final int LOLLIPOP = 21;
        public static final int LOLLIPOP_MR1 = 22;
        public static final int MARSHMALLOW = 23;
        public static final int NOUGAT = 24;
    }

    /**
     * Six codes 0 to 5 with UNKNOWN as 0; plain codes, so COPE (4) is not a combination of others
     * even though it is a power of two.
     */
    public static final class AgentFeatureEnum {
        private AgentFeatureEnum() {
        }

        public static final int UNKNOWN = 0;
        public static final int DEVICE_ID_CHANGE_AT_ENROLLMENT_V1 = 1;
        public static final int SAFETY_NET = 2;
        public static final int PROFILE_SPLIT = 3;
        public static final int COPE = 4;
        public static final int PRIORITY_PROFILE_INSTALL = 5;
    }
}
