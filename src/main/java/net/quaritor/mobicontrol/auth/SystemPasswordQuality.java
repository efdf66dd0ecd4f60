/*
 * Pairs each Android DevicePolicyManager password quality with the number the server's settings
 * use for it and a localised message key describing the requirement. The settings value is not
 * unique: UNSPECIFIED and SOMETHING both map to 3, NUMERIC and NUMERIC_COMPLEX both map to 2, and
 * ALPHANUMERIC and COMPLEX both map to 0. A settings value alone therefore cannot pick one
 * constant, while the platform constant can.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

/**
 * Android's password qualities with the settings value the server sends for each (PWQ in the Auth section):
 * 0 alphanumeric, 1 alphabetic, 2 numeric, 3 unspecified; complex is alphanumeric with special symbols.
 */
public enum SystemPasswordQuality implements PasswordQuality {
    UNSPECIFIED(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, 3, SystemString.PASSWORD_REQUIRES_AT_LEAST_N_SYMBOLS),
    SOMETHING(DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, 3, SystemString.PASSWORD_REQUIRES_AT_LEAST_N_SYMBOLS),
    NUMERIC(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, 2, SystemString.PASSWORD_REQUIRES_AT_LEAST_N_NUMBERS),
    NUMERIC_COMPLEX(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX, 2, SystemString.PASSWORD_REQUIRES_AT_LEAST_N_NUMBERS),
    ALPHABETIC(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, 1, SystemString.PASSWORD_REQUIRES_AT_LEAST_N_CHARACTERS),
    ALPHANUMERIC(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, 0, SystemString.PASSWORD_REQUIRES_AT_LEAST_N_ALNUM_CHARACTERS),
    COMPLEX(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, 0, SystemString.PASSWORD_REQUIRES_AT_LEAST_N_CHARS_AND_BE_COMPLEX);

    private final int systemQuality;
    private final int settingsQuality;
    private final SystemString description;

    SystemPasswordQuality(final int systemQuality, final int settingsQuality, final SystemString description) {
        this.systemQuality = systemQuality;
        this.settingsQuality = settingsQuality;
        this.description = description;
    }

    /**
     * Returns the DevicePolicyManager constant, not the settings number. The two scales differ:
     * NUMERIC gives the platform's numeric constant here but 2 from getSettingsQuality.
     */
    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    /**
     * Uses the enum constant name, so renaming a constant changes the name this reports.
     */
    @Override
    public String getName() {
        return name();
    }

    /**
     * Hands the count to the retriever along with the message key, for messages whose text takes a
     * number, such as a minimum number of symbols or characters.
     */
    @Override
    public String toDisplayString(final StringRetriever stringRetriever, final int count) {
        return stringRetriever.getSystemString(description, count);
    }

    @Override
    public int getSettingsQuality() {
        return settingsQuality;
    }
}
