package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableList;

/**
 * Expands a package name from a policy into the packages it stands for: the settings package stands for the
 * phone and the TV settings apps, any other name for itself.
 */
public final class ApplicationMacroResolver {
    private ApplicationMacroResolver() {
    }

    public static ImmutableList<String> resolvePackageName(final String packageName) {
        if (Defaults.SETTINGS_PACKAGE_NAME.equals(packageName)) {
            return ImmutableList.of(Defaults.SETTINGS_PACKAGE_NAME, Defaults.TV_SETTINGS_PACKAGE_NAME);
        }
        return ImmutableList.of(packageName);
    }
}
