/*
 * Translates password quality values from three sources into SystemPasswordQuality values: the
 * platform's quality constants, the agent's settings codes and the platform's complexity levels.
 * Any value it doesn't know falls back to UNSPECIFIED. adjustPasswordQuality only raises
 * alphanumeric to COMPLEX, and only when special symbols are required.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

/**
 * Maps system, settings and complexity values onto {@link SystemPasswordQuality}; anything unknown is unspecified.
 */
public class DefaultPasswordQualityManager implements PasswordQualityManager {

    @Override
    public PasswordQuality adjustPasswordQuality(final PasswordQuality passwordQuality, final boolean specialSymbolsRequired) {
        // For example, alphanumeric with symbols required becomes COMPLEX, while numeric with
        // symbols required stays numeric.
        if (specialSymbolsRequired && passwordQuality.getSystemQuality() == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
            return SystemPasswordQuality.COMPLEX;
        }
        return passwordQuality;
    }

    @Override
    public PasswordQuality fromSystemQuality(final int systemQuality) {
        // Linear search over the enum; the first constant whose system quality matches is
        // returned.
        for (final SystemPasswordQuality quality : SystemPasswordQuality.values()) {
            if (quality.getSystemQuality() == systemQuality) {
                return quality;
            }
        }
        return SystemPasswordQuality.UNSPECIFIED;
    }

    @Override
    public PasswordQuality fromSettings(final int settingsQuality) {
        // Settings code 0 maps to alphanumeric, 1 to alphabetic and 2 to numeric. Every other
        // code, negatives included, is unspecified.
        switch (settingsQuality) {
            case 0:
                return SystemPasswordQuality.ALPHANUMERIC;
            case 1:
                return SystemPasswordQuality.ALPHABETIC;
            case 2:
                return SystemPasswordQuality.NUMERIC;
            default:
                return SystemPasswordQuality.UNSPECIFIED;
        }
    }

    @Override
    public PasswordQuality fromComplexitySetting(final int complexitySetting) {
        switch (complexitySetting) {
            case DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH:
                return SystemPasswordQuality.ALPHANUMERIC;
            case DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM:
                return SystemPasswordQuality.NUMERIC_COMPLEX;
            case DevicePolicyManager.PASSWORD_COMPLEXITY_LOW:
                return SystemPasswordQuality.SOMETHING;
            default:
                return SystemPasswordQuality.UNSPECIFIED;
        }
    }
}
