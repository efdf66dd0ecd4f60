/*
 * Gathers shared constants for the email feature: sentinel id values, status strings, config
 * operation codes, key names and regular expressions for splitting '|'-separated values. The
 * private constructor keeps the class from being instantiated.
 */
package net.quaritor.mobicontrol.email.common;

import java.util.regex.Pattern;

public final class EmailConstants {
    public static final long NATIVE_BAD_ACC_ID = -1;
    public static final String BAD_ACC_ID = "BAD_ACCOUNT";
    public static final String UNKNOWN = "Unknown";
    public static final String DEFERRED_CREATION = "DEFERRED_CREATION";
    public static final String BUSY_CREATION = "BUSY_CREATION";
    public static final String RECREATION_REQUIRED = "RECREATION_REQUIRED";

    /**
     * Distinct codes for add, modify and delete.
     */
    public static final int EMAIL_CONFIG_ADD = 1;
    public static final int EMAIL_CONFIG_MODIFY = 2;
    public static final int EMAIL_CONFIG_DELETE = 3;

    public static final String MDM_ADD_CONFIG = "MDM_ADD_CONFIG";
    public static final String MDM_DELETE_CONFIG = "MDM_DELETE_CONFIG";
    public static final String EAS_IDENT = "eas";
    public static final String SETTINGS_IDENT = "settings";
    public static final String NOTIFY_IDENT = "notify";
    /**
     * The plain separator for joining. The patterns below match the same literal '|', escaped
     * because a bare '|' means alternation in a regular expression.
     */
    public static final String COMPOSITE_ID_SEPARATOR = "|";
    /**
     * In Java source the doubled backslashes are escapes, so the value is \NULL\ with one
     * backslash on each side.
     */
    public static final String NULL_DOMAIN = "\\NULL\\";

    public static final String EMAIL_SETTINGS_ID = "emailSettingsId";
    public static final String EMAIL_KEY = "email";
    public static final String EMAIL_ADDRESS = "emailAddress";
    /**
     * Built by concatenation, giving for example "emailUserName" and "emailOutPassword".
     */
    public static final String EMAIL_USER_NAME = EMAIL_KEY + "UserName";
    public static final String EMAIL_PASSWORD = EMAIL_KEY + "Password";
    public static final String EMAIL_OUT_USER_NAME = EMAIL_KEY + "OutUserName";
    public static final String EMAIL_OUT_PASSWORD = EMAIL_KEY + "OutPassword";
    public static final String SECTION_EMAIL = "EmailConfig";

    /**
     * Two index layouts share this list: INDEX_EMAIL and INDEX_USER_NAME are both 3 and
     * INDEX_PROTOCOL equals INDEX_SERVER, so each set applies to a different field order.
     */
    public static final int INDEX_DOMAIN = 0;
    public static final int INDEX_USER = 1;
    public static final int INDEX_SERVER = 2;
    public static final int INDEX_EMAIL = 3;
    public static final int INDEX_USER_NAME = 3;
    public static final int INDEX_EMAIL_ADDRESS = 0;
    public static final int INDEX_PROTOCOL = 2;
    public static final int INDEX_SERVER_ADDRESS = 1;

    public static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\|");
    public static final Pattern COMPOSITE_ID_SEPARATOR_PATTERN = Pattern.compile("\\|");
    public static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");

    private EmailConstants() {
    }
}
