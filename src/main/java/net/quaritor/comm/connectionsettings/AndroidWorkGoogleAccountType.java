package net.quaritor.comm.connectionsettings;

/**
 * Controls how the Android for Work Google account is added: manually by the device user (GOOGLE_MANAGED_ACCOUNTS),
 * as a managed Google Play account, or skipped altogether from agent's point of view.
 * <p/>
 * The string value of each mode is the OS account type it maps to.
 */
public enum AndroidWorkGoogleAccountType {
    /**
     * Skip Google Account addition from agent's point of view.
     */
    SKIP_GOOGLE_ACCOUNT(-1, "skip"),
    /**
     * Device user has to add a normal Google account manually.
     */
    GOOGLE_MANAGED_ACCOUNTS(0, "com.google"),
    /**
     * Managed Google Play account, using the com.google.work account type.
     */
    MANAGED_GOOGLE_PLAY_ACCOUNT(1, "com.google.work");

    /**
     * Numeric code read by fromInt and returned by toInt: -1, 0 or 1.
     */
    private final int type;
    private final String accountType;

    AndroidWorkGoogleAccountType(final int type, final String accountType) {
        this.type = type;
        this.accountType = accountType;
    }

    /**
     * Check if this AfW account addition mode requires the device user to add the account.
     */
    public boolean isUserActionRequired() {
        // Only GOOGLE_MANAGED_ACCOUNTS needs the user. The skip mode and managed Google Play do
        // not.
        return isGoogleManagedAccount();
    }

    public boolean isGoogleManagedAccount() {
        return this == GOOGLE_MANAGED_ACCOUNTS;
    }

    public boolean isManagedGooglePlayAccount() {
        return this == MANAGED_GOOGLE_PLAY_ACCOUNT;
    }

    /**
     * SKIP_GOOGLE_ACCOUNT returns the literal "skip" here.
     */
    public String toOsAccountType() {
        return accountType;
    }

    /**
     * For every constant, fromInt(c.toInt()) returns c. Codes such as 2 or 7 map to no constant.
     */
    public static AndroidWorkGoogleAccountType fromInt(final int value) {
        for (AndroidWorkGoogleAccountType emailAddMode : AndroidWorkGoogleAccountType.values()) {
            if (emailAddMode.type == value) {
                return emailAddMode;
            }
        }
        // unknown values fall back to the manual Google account mode
        return GOOGLE_MANAGED_ACCOUNTS;
    }

    @Override
    public String toString() {
        return "AndroidWorkGoogleAccountType{" +
                "type=" + type +
                ", accountType='" + accountType + '\'' +
                '}';
    }

    public int toInt() {
        return type;
    }
}
