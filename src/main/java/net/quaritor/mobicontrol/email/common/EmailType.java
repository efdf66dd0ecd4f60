/*
 * Enumerates the email account kinds, each with a numeric code, a short intern code, a display
 * name and the platform account type strings it matches. fromInt looks a kind up by numeric code
 * and fromString by intern code or name, and both fall back to UNDEFINED, while getAccountTypes
 * exposes the account type list. The intern code is what EmailAccountMappingStorage writes to its
 * table and reads back through fromString.
 */
package net.quaritor.mobicontrol.email.common;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

public enum EmailType {
    /**
     * Kinds with an empty list here (UNDEFINED, NITRODESK, GMAIL and POP_IMAP) get no account
     * types from getAccountTypes.
     */
    UNDEFINED(0, "unknown", "UNKNOWN", ImmutableList.<String>of()),
    POP(1, "P", "POP3", ImmutableList.of(AccountTypeValues.GENERIC_EMAIL_ACCOUNT, AccountTypeValues.SAMSUNG_EMAIL_ACCOUNT, AccountTypeValues.POP_ACCOUNT)),
    IMAP(2, "I", "IMAP", ImmutableList.of(AccountTypeValues.GENERIC_EMAIL_ACCOUNT, AccountTypeValues.SAMSUNG_EMAIL_ACCOUNT, AccountTypeValues.IMAP_ACCOUNT)),
    EXCHANGE(3, "S", "EXCHANGE", ImmutableList.of(AccountTypeValues.GENERIC_EXCHANGE_ACCOUNT, AccountTypeValues.GMAIL_EXCHANGE_ACCOUNT, AccountTypeValues.SAMSUNG_EXCHANGE_ACCOUNT)),
    NITRODESK(4, "N", "NITRODESK", ImmutableList.<String>of()),
    GMAIL(5, "G", "GMAIL", ImmutableList.<String>of()),

    POP_IMAP(100, "P&I", "POP3&IMAP", ImmutableList.<String>of());

    private final int code;
    private final String internCode;
    private final String displayName;
    private final List<String> accountTypes;

    /**
     * Extra name that fromString accepts for POP besides its intern code; POP's display name
     * "POP3" is not among the names it checks.
     */
    private static final String POP_CONFIG_NAME = "POP";

    /**
     * Account type identifiers grouped per kind in the enum's accountTypes lists; POP and IMAP
     * share the generic and Samsung email entries.
     */
    public static final class AccountTypeValues {

        public static final String GENERIC_EMAIL_ACCOUNT = "com.android.email";
        public static final String SAMSUNG_EMAIL_ACCOUNT = "com.samsung.android.email";

        public static final String GENERIC_EXCHANGE_ACCOUNT = "com.android.exchange";
        public static final String GMAIL_EXCHANGE_ACCOUNT = "com.google.android.gm.exchange";
        public static final String SAMSUNG_EXCHANGE_ACCOUNT = "com.samsung.android.exchange";
        public static final String POP_ACCOUNT = "com.google.android.gm.pop3";
        public static final String IMAP_ACCOUNT = "com.google.android.gm.legacyimap";

        private AccountTypeValues() {
        }
    }

    EmailType(int code, String internCode, String displayName, List<String> accountTypes) {
        this.code = code;
        this.internCode = internCode;
        this.displayName = displayName;
        this.accountTypes = accountTypes;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInternCode() {
        return internCode;
    }

    /**
     * Tries the kinds in a fixed order and matches case-insensitively, so "s" and "Exchange" both
     * give EXCHANGE. Null, empty or unmatched input gives UNDEFINED, and POP_IMAP is never
     * returned.
     */
    public static EmailType fromString(final String type) {
        EmailType emailType = UNDEFINED;

        if (!Strings.isNullOrEmpty(type)) {
            if (isEmailTypePop(type)) {
                emailType = POP;
            } else if (isEmailTypeImap(type)) {
                emailType = IMAP;
            } else if (isEmailTypeExchange(type)) {
                emailType = EXCHANGE;
            } else if (isEmailTypeNitrodesk(type)) {
                emailType = NITRODESK;
            } else if (isEmailTypeGmail(type)) {
                emailType = GMAIL;
            }
        }

        return emailType;
    }

    private static boolean isEmailTypePop(String type) {
        return POP.internCode.equalsIgnoreCase(type) || POP_CONFIG_NAME.equalsIgnoreCase(type);
    }

    private static boolean isEmailTypeImap(String type) {
        return IMAP.internCode.equalsIgnoreCase(type) || IMAP.displayName.equalsIgnoreCase(type);
    }

    private static boolean isEmailTypeExchange(String type) {
        return EXCHANGE.internCode.equalsIgnoreCase(type) || EXCHANGE.displayName.equalsIgnoreCase(type);
    }

    private static boolean isEmailTypeNitrodesk(String type) {
        return NITRODESK.internCode.equalsIgnoreCase(type) || NITRODESK.displayName.equalsIgnoreCase(type);
    }

    private static boolean isEmailTypeGmail(String type) {
        return GMAIL.internCode.equalsIgnoreCase(type) || GMAIL.displayName.equalsIgnoreCase(type);
    }

    /**
     * Linear scan over values(): 100 gives POP_IMAP and an unknown code gives UNDEFINED.
     */
    public static EmailType fromInt(int typeAsInt) {
        for (EmailType baseEmailAccount : EmailType.values()) {
            if (baseEmailAccount.code == typeAsInt) {
                return baseEmailAccount;
            }
        }

        return UNDEFINED;
    }

    /**
     * Returns the enum's own list, a Guava ImmutableList, so callers cannot modify it.
     */
    public static List<String> getAccountTypes(EmailType emailType) {
        return emailType.accountTypes;
    }
}
